/*
 * Test screen that drives a label printer, an RFID reader and an ID/IC card reader through three
 * manager singletons, each from its own button. Device setup in initData runs only once storage
 * permission is granted, so until then the managers stay null. Every read or write button shows a
 * loading dialog, posts a 3000 ms failure timeout on mHandler and then starts the device. The
 * success callbacks below dismiss the dialog, clear all pending handler work (which cancels that
 * timeout) and close the device. Two batch modes share index and mBatchEnable to chain repeated
 * prints, or card writes followed by prints, until the flag is cleared.
 */
package com.zensavo.device;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syderex.IDCardUtil;
import com.syderex.bean.S50card;
import com.syderex.bean.UserInfo;
import com.postek.PrinterUtil;
import com.daltavel.uhf.RFIDUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends Activity implements View.OnClickListener, RFIDUtil.RFIDListener, IDCardUtil.IDCardListener {

    /**
     * All three managers are assigned only in initData; onDestroy checks for null because of this.
     */
    ISPrintManager mISPrintManager;
    ISRFIDManager mISRFIDManager;
    ISIdentificationManager mISIdentificationManager;
    ImageView imageView;
    Handler mHandler;
    /**
     * Counter placed in the printed text and in the batch card payload; each batch resets it to 0
     * and raises it by one per completed print.
     */
    int index = 0;
    /**
     * Checked in the print-complete callbacks before the next step is scheduled; cleared by the
     * stop button, a print error or a write timeout.
     */
    boolean mBatchEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Calls initData at once if permission is already held; otherwise initData runs later from
        // onRequestPermissionsResult, or never if the user refuses.
        MainActivityPermissionsDispatcher.initDataWithPermissionCheck(this);
        // Created on the main thread, so timeouts and batch steps posted here run on the UI
        // thread.
        mHandler=new Handler();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the dispatcher can call initData when the storage permission was
        // granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void initData(){
        //2.初始化
        mISPrintManager=ISPrintManager.getInstance();
        mISPrintManager.init(this);
        mISRFIDManager=ISRFIDManager.getInstance();
        mISRFIDManager.init(this);
        // The identification manager is only fetched here; its init is called by each button that
        // uses it.
        mISIdentificationManager=ISIdentificationManager.getInstance();

        findViewById(R.id.button_print).setOnClickListener(this);
        findViewById(R.id.button_rfid_open).setOnClickListener(this);
        findViewById(R.id.button_rfid_read).setOnClickListener(this);
        findViewById(R.id.button_rfid_write).setOnClickListener(this);
        findViewById(R.id.button_rfid_close).setOnClickListener(this);
        findViewById(R.id.button_ic_open).setOnClickListener(this);
        findViewById(R.id.button_ic_read_id).setOnClickListener(this);
        findViewById(R.id.button_ic_read_ic).setOnClickListener(this);
        findViewById(R.id.button_ic_write_ic).setOnClickListener(this);
        findViewById(R.id.button_ic_close).setOnClickListener(this);
        findViewById(R.id.button_batch_print).setOnClickListener(this);
        findViewById(R.id.button_batch_write_print).setOnClickListener(this);
        findViewById(R.id.button_batch_stop).setOnClickListener(this);

        // Shows the photo decoded in onIDCardReadSuccess.
        imageView = findViewById(R.id.avatar);
    }

    /**
     * Only the quoted text field varies: it starts with index, so with index 2 the printed text
     * begins with "2" followed by the fixed sample text.
     */
    private String createPrintData(){
        return "I8,1,001\n" +
                "Q304,24+0\n" +
                "q719\n" +
                "ZB\n" +
                "R0,0\n" +
                "N\n" +
                "A126,142,0,7,34,34,N,\"" + index + "测试数据ABCDEFG abcdefg 123456\"\n" +
                "W1,1\n";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No listener is set here, so any listener registered by an earlier batch run stays in
            // place for this print.
            case R.id.button_print:
                mISPrintManager.open();
                mISPrintManager.print(createPrintData());
                break;

            case R.id.button_rfid_open:
                mISRFIDManager.open(this);
                mISRFIDManager.setRFIDListener(this);
                break;

            case R.id.button_rfid_read:
                DialogHelper.showLoadingDialog(this);

                // The timeout is posted before the device starts, so it covers the whole attempt;
                // onReadDataSuccess removes it, and if no result arrives within 3000 ms the reader
                // closes and a failure toast shows.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mISRFIDManager.close();
                        DialogHelper.dismissLoadingDialog();
                        Toast.makeText(MainActivity.this, "读卡失败", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
                // Opening and registering the listener again on every read lets this button work
                // without pressing the open button first.
                mISRFIDManager.open(this);
                mISRFIDManager.setRFIDListener(this);
                mISRFIDManager.readData();
                break;

            case R.id.button_rfid_write:
                DialogHelper.showLoadingDialog(this);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mISRFIDManager.close();
                        DialogHelper.dismissLoadingDialog();
                        Toast.makeText(MainActivity.this, "写卡失败", Toast.LENGTH_SHORT).show();

                    }
                }, 3000);
                mISRFIDManager.open(this);
                mISRFIDManager.setRFIDListener(this);
                mISRFIDManager.writeData("0987654321");

                break;

            case R.id.button_rfid_close:
                mISRFIDManager.close();
                break;

            case R.id.button_ic_open:
                // Registers the activity itself, which also replaces the anonymous listener that
                // the batch write-print mode installs.
                mISIdentificationManager.init(this);
                mISIdentificationManager.setIDCardListener(this);
                break;

            case R.id.button_ic_read_id:
                DialogHelper.showLoadingDialog(this);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mISIdentificationManager.close();
                        DialogHelper.dismissLoadingDialog();
                        Toast.makeText(MainActivity.this, "读取身份证失败", Toast.LENGTH_SHORT).show();

                    }
                }, 3000);
                // Each card button repeats init and listener registration before starting, so its
                // result reaches the activity's callbacks below.
                mISIdentificationManager.init(this);
                mISIdentificationManager.setIDCardListener(this);
                mISIdentificationManager.open();
                break;

            case R.id.button_ic_read_ic:
                DialogHelper.showLoadingDialog(this);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mISIdentificationManager.close();
                        DialogHelper.dismissLoadingDialog();
                        Toast.makeText(MainActivity.this, "读卡失败", Toast.LENGTH_SHORT).show();

                    }
                }, 3000);
                mISIdentificationManager.init(this);
                mISIdentificationManager.setIDCardListener(this);
                mISIdentificationManager.openReadICCard();
                break;

            case R.id.button_ic_write_ic:
                DialogHelper.showLoadingDialog(this);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mISIdentificationManager.close();
                        DialogHelper.dismissLoadingDialog();
                        Toast.makeText(MainActivity.this, "写卡失败", Toast.LENGTH_SHORT).show();

                    }
                }, 3000);
                mISIdentificationManager.init(this);
                mISIdentificationManager.setIDCardListener(this);
                mISIdentificationManager.openWithWrite("1234567890");
                break;

            case R.id.button_ic_close:
                mISIdentificationManager.close();
                break;

            // The first page prints at once; each later completion while the flag holds adds one
            // to index and prints again 1000 ms later, so the pages carry 0, 1, 2 and so on.
            case R.id.button_batch_print:
                index = 0;
                mBatchEnable = true;
                mISPrintManager.open();
                mISPrintManager.print(createPrintData());

                // Set after the first print call, and it stays registered until another batch mode
                // replaces it.
                mISPrintManager.setListener(new PrinterUtil.PrintStatusListener() {
                    @Override
                    public void onPrintComplete() {
                        if (mBatchEnable) {
                            index++;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mISPrintManager.print(createPrintData());
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onPrintError(String msg) {
                        mBatchEnable = false;
                        Toast.makeText(MainActivity.this, "打印失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            // Each cycle writes "1234567890" plus index to a card; the write success prints a
            // label, and that print's completion raises index and starts the next write. With
            // index 0 the first payload is "12345678900", then "12345678901".
            case R.id.button_batch_write_print:
                index = 0;
                mBatchEnable = true;
                mISPrintManager.open();
                mISIdentificationManager.init(this);

                // Guards only the first write: after 3000 ms without a write success, the batch
                // flag is cleared and the card reader closed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBatchEnable=false;
                        mISIdentificationManager.close();
                        Toast.makeText(MainActivity.this, "写卡失败", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
                mISIdentificationManager.openWithWrite("1234567890" + index);
                mISPrintManager.setListener(new PrinterUtil.PrintStatusListener() {
                    @Override
                    public void onPrintComplete() {
                        if(mBatchEnable){
                            index++;
                            // Clears every pending handler task before arming a fresh timeout, so
                            // only one write timeout is pending at a time.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBatchEnable=false;
                                    mISIdentificationManager.close();
                                    Toast.makeText(MainActivity.this, "写卡失败", Toast.LENGTH_SHORT).show();
                                }
                            }, 3000);
                            // Later writes call only openWithWrite; init is not repeated within
                            // the batch.
                            mISIdentificationManager.openWithWrite("1234567890"+index);
                        }
                    }

                    @Override
                    public void onPrintError(String msg) {
                        mBatchEnable=false;
                        mISIdentificationManager.close();
                        Toast.makeText(MainActivity.this, "打印失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
                // Replaces the activity as card listener, so during the batch read events are
                // ignored and the activity's own card callbacks do not fire until a card button
                // registers it again.
                mISIdentificationManager.setIDCardListener(new IDCardUtil.IDCardListener() {
                    @Override
                    public void onICCardReadSuccess(S50card bean) {
                    }

                    @Override
                    public void onICCardWriteSuccess() {
                        mISIdentificationManager.close();
                        mHandler.removeCallbacksAndMessages(null);
                        Toast.makeText(MainActivity.this, "写卡成功", Toast.LENGTH_SHORT).show();
                        // The print is sent whether or not the flag is still set; the flag is only
                        // checked in onPrintComplete, which decides whether another write follows.
                        mISPrintManager.print(createPrintData());
                    }

                    @Override
                    public void onIDCardReadSuccess(UserInfo bean) {

                    }
                });
                break;

            case R.id.button_batch_stop:
                // Only lowers the flag: a write or print already underway still finishes, and the
                // chain ends at the next print-complete check.
                mBatchEnable = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //3.销毁
        mHandler.removeCallbacksAndMessages(null);
        // The managers are null when initData never ran, as after a refused permission.
        if (mISPrintManager != null) {
            mISPrintManager.destroy();
            mISRFIDManager.destroy();
            mISIdentificationManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onReadDataSuccess(String barcode) {
        DialogHelper.dismissLoadingDialog();
        // Cancels the read timeout, but this also drops any other pending task on the handler,
        // such as a queued batch print.
        mHandler.removeCallbacksAndMessages(null);
        Toast.makeText(MainActivity.this, barcode, Toast.LENGTH_SHORT).show();
        mISRFIDManager.close();
    }

    @Override
    public void onWriteDataSuccess() {
        DialogHelper.dismissLoadingDialog();
        mHandler.removeCallbacksAndMessages(null);
        Toast.makeText(MainActivity.this, "写卡成功", Toast.LENGTH_SHORT).show();
        mISRFIDManager.close();
    }

    @Override
    public void onError(String msg) {
        // The dialog and the timeout are left in place here, so the dialog stays up until the 3000
        // ms timeout fires and shows its failure toast.
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
        mISRFIDManager.close();
    }

    @Override
    public void onIDCardReadSuccess(UserInfo bean) {
        DialogHelper.dismissLoadingDialog();
        mHandler.removeCallbacksAndMessages(null);
        mISIdentificationManager.close();
        Toast.makeText(MainActivity.this, bean.getIdNum(), Toast.LENGTH_SHORT).show();
        // decodeFile returns null when the file cannot be decoded, and setImageBitmap(null) then
        // clears the avatar.
        Bitmap bitmap= BitmapFactory.decodeFile(bean.getImagePath());
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onICCardReadSuccess(S50card bean) {
        DialogHelper.dismissLoadingDialog();
        mHandler.removeCallbacksAndMessages(null);
        mISIdentificationManager.close();
        // Shows block 0 of the card after passing it through Commons.convertHexToString.
        Toast.makeText(MainActivity.this, Commons.convertHexToString(bean.getBlock0()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onICCardWriteSuccess() {
        DialogHelper.dismissLoadingDialog();
        mISIdentificationManager.close();
        mHandler.removeCallbacksAndMessages(null);
        Toast.makeText(MainActivity.this, "写卡成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Scan and power events are received but ignored.
     */
    @Override
    public void onScanCard(String msg) {

    }

    @Override
    public void onSetPowerSuccess() {

    }
}
