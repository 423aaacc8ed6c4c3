/*
 * Runs MainActivity.initData only once WRITE_EXTERNAL_STORAGE is held: it checks first, and
 * otherwise requests the permission under code 0 and calls initData from the result callback if
 * the results verify as granted.
 */
package com.zensavo.device;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_INITDATA = 0;

  private static final String[] PERMISSION_INITDATA = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void initDataWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITDATA)) {
      target.initData();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INITDATA, REQUEST_INITDATA);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITDATA:
        // A refusal ends here, so initData never runs and the managers stay null.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initData();
        }
        break;
      default:
        break;
    }
  }
}
