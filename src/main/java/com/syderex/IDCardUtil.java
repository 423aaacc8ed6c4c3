/*
 * Drives a serial-port card reader that reads Chinese ID cards and reads or writes one block of
 * Mifare S50 cards, then hands each result to a listener. init binds the reader on a background
 * thread. open or openWithWrite then starts a WorkThread that polls every 350 ms in the mode held
 * in mWorkType, and each successful result is posted through mHandler, which calls the listener.
 * When a read or write fails with the reader's receive-failure message and APP_TYPE is not 1,
 * changeComname swaps the port, tears everything down and runs init again. close stops polling and
 * drops the listener; destroy also releases the reader and clears shared DiviceInfoValue fields.
 */
package com.syderex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bit.rfid.RFIDReader;
import com.bit.rfid.Ulitily;
import com.syderex.bean.S50card;
import com.syderex.bean.UserInfo;
import com.syderex.service.DiviceInfoValue;
import com.ivsign.android.IDCReader.IDCReaderSDK;
import com.lib.common.CommonConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 身份证/IC卡读取的工具类
 */
public class IDCardUtil {
    private String tag = "ConnetedService";
    private RFIDReader mRFIDReader;
    private String mConnStyle = "uart";
    private IDCardListener mIDCardListener;
    private String mUartComName = "/dev/ttyACM2";

    private WorkThread mWorkThread;
    private int mWorkType = 0;//0 读身份证，1 读IC卡，2 写IC卡,3读身份证和IC卡（相互切换）
    /**
     * Built without a Looper argument, so it is tied to the Looper of the thread that constructs
     * this object, and callbacks run there. The what codes 0, 1 and 2 and the bundle keys must
     * match those WorkThread sends. Once close has set the listener to null, a message that is
     * still delivered does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    //读身份证
                    UserInfo userinfo = (UserInfo) message.getData().getSerializable("userinfor");
                    if (mIDCardListener != null && userinfo != null) {
                        mIDCardListener.onIDCardReadSuccess(userinfo);
                    }
                    break;
                case 1:
                    //读IC卡
                    S50card s50Card = (S50card) message.getData().getSerializable("s50card");
                    if (mIDCardListener != null && s50Card != null) {
                        mIDCardListener.onICCardReadSuccess(s50Card);
                    }
                    break;
                case 2:
                    //写IC卡
                    if (mIDCardListener != null) {
                        mIDCardListener.onICCardWriteSuccess();
                    }
                    break;
                default:
                    break;
            }
            // Returning false also passes the message to the Handler's own handleMessage, which
            // does nothing for a plain Handler.
            return false;
        }
    });

    private Context mContext;

    /**
     * Returns at once, because the context, reader and port name are assigned on the new thread.
     * mRFIDReader stays null until that thread has run. Inside, order matters: mContext is needed
     * by setBmpDecodeEnv and getSPValue, and the port name is set before bind command 32 is sent.
     * Any failure is only printed, which leaves the reader unbound.
     */
    public void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mContext = context;
                try {
                    setBmpDecodeEnv();
                    // A saved port wins; with none saved the default is "/dev/ttyS1" when APP_TYPE
                    // is 1, otherwise "/dev/ttyACM2".
                    mUartComName = getSPValue();

                    mRFIDReader = RFIDReader.getInstance(context, mConnStyle);
                    RFIDReader.setUartDeviceName(mUartComName);
                    // The connection style text "uart" is passed as the bind command's input
                    // stream.
                    ByteArrayInputStream bais = new ByteArrayInputStream(mConnStyle.getBytes());
                    // 32: 绑定读卡器
                    mRFIDReader.control(32, bais);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * From ttyACM3 it goes to ttyACM2, and from any other name, ttyS1 included, it goes to
     * ttyACM3. The choice is saved so the following init picks it up through getSPValue. close
     * clears mIDCardListener, so the listener has to be set again afterwards, and init reuses
     * mContext from the earlier init.
     */
    public void changeComname() {
        //切换串口
        if ("/dev/ttyACM3".equals(mUartComName)) {
            mUartComName = "/dev/ttyACM2";
        } else {
            mUartComName = "/dev/ttyACM3";
        }
        saveSPValue(mUartComName);
        // When reached from a read or write on WorkThread, this stops that very thread, so polling
        // ends after the current pass until open is called again.
        this.close();
        this.destroy();
        init(mContext);
    }

    /**
     * 开启线程读身份证和IC卡
     */
    public void open(int type) {
        // The previous thread is only signalled, not joined, so it may still finish its current
        // pass while the new one starts; both threads read the shared mWorkType.
        mWorkType = type;
        if (mWorkThread != null) {
            mWorkThread.workOut();
        }
        mWorkThread = new WorkThread();
        mWorkThread.start();
    }

    /**
     * 启动线程开始写IC卡数据
     */
    public void openWithWrite(String inputData) {
        mWorkType = 2;
        if (mWorkThread != null) {
            mWorkThread.workOut();
        }
        mWorkThread = new WorkThread();
        // Set before start so the first pass already sees the data; with empty data the thread
        // loops without writing.
        mWorkThread.setData(inputData);
        mWorkThread.start();
    }

    /**
     * 关闭工作线程
     */
    public void close() {
        // With the listener gone, results still queued or produced later are dropped by the
        // handler; the reader stays bound, unlike with destroy.
        mIDCardListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWorkThread != null) {
            mWorkThread.workOut();
        }
    }

    /**
     * 释放所有资源
     */
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mWorkThread != null) {
            mWorkThread.workOut();
        }

        // destroy leaves mIDCardListener as it is; only close clears it.
        restoreData();
    }

    /**
     * 开始写IC卡
     */
    private boolean startWriteICCard(String inputBlock0String) {
        // Returns true only when open, authentication and write all finish without an exception.
        boolean ret = false;
        try {
            mRFIDReader.open("mifare_s50");

            final byte[] key = new byte[] {
                    (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
            };

            //验证第五扇区的block0块
            mRFIDReader.authBlock(20, key, GloableCantests.keytype);// 20 -->第五扇区中的block0块

            //得到要写入的十六进制数据
            String tempStr = "00000000000000000000000000000000";
            //不足32位时补0
            inputBlock0String = inputBlock0String + tempStr.substring(inputBlock0String.length(), 32);
            // inputBlock0String has just been padded to 32 hex characters, one 16-byte block:
            // "1A2B" gets substring(4, 32), 28 zeros, giving 32 characters and 16 bytes. Input
            // longer than 32 characters makes substring throw, which is caught and yields false.
            byte[] inputBlock0Byte = Ulitily.hexStringToByteArray(inputBlock0String);
            //写入数据到block
            mRFIDReader.writeBlock(20, inputBlock0Byte);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Only this exact receive-failure text triggers a port switch, and never when APP_TYPE
            // is 1. Any other error just yields false, and the thread tries again on its next
            // pass.
            if (e.toString().contains("消息收取失败，请检查通信设备或权限") && CommonConfig.APP_TYPE != 1) {
                changeComname();
            }
        }
        return ret;
    }

    /**
     * Returns null when any step throws, so the caller never gets a partial card; the S50card
     * holds block 20 and the key used, both as hex strings.
     */
    public S50card startReadICCard() {
        S50card s50Card = null;
        String block0 = null;
        String key = null;

        //s50
        try {
            //连接S50
            mRFIDReader.open("mifare_s50");
            Log.e(tag, "s50信息打开成功");

            //获取卡号
            byte[] s50cardIdByte = mRFIDReader.getUid();
            // Written to the shared static before authentication, so it keeps the latest UID even
            // when the later read fails.
            DiviceInfoValue.s50cardId = Ulitily.byteArrayToHexString(s50cardIdByte);
            Log.e(tag, "cardId=" + DiviceInfoValue.s50cardId);

            //验证卡中5扇区的block0块的数据
            final byte[] key0 = new byte[] {
                    (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
            };
            mRFIDReader.authBlock(20, key0, GloableCantests.keytype); // 20 -->第五扇区中的block0块

            //用于计价的十六进制数据
            byte[] traceBlockByte = mRFIDReader.readBlock(20);
            block0 = Ulitily.byteArrayToHexString(traceBlockByte);
            //使用的密钥
            key = Ulitily.byteArrayToHexString(key0);

            s50Card = new S50card();
            s50Card.setBlock0(block0);
            s50Card.setKey(key);
        } catch (final Exception e) {
            e.printStackTrace();
            if (e.toString().contains("消息收取失败，请检查通信设备或权限") && CommonConfig.APP_TYPE != 1) {
                changeComname();
            }
        }
        // Logged whether or not the read succeeded; on failure block0 and key print as null.
        Log.e(tag, "读出的数据：---->" + "traceBlock=" + block0 + "=" + null + "=" + null + "key" + key);
        return s50Card;
    }

    /**
     *  开始读身份证
     */
    public UserInfo startReadIDCard() {
        // Returns null when no data is decoded or any step throws, including a date field too
        // short for the substring calls below.
        UserInfo userInfo = null;
        try {

            // 打开身份证信息
            mRFIDReader.open("id_sam");// 参数 id_sam 固定的
            // Receives the raw reply of command 73, which is hex-encoded and stored in the shared
            // DiviceInfoValue.text_photo before decoding.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();//大的字节数组，用于存储照片数据信息(未解析的)
            Log.e(tag, "身份证个人信息开始读取照片");

            // 获取身份证信息  参数 baos 传进来将直接返回 ,参数固定 73
            mRFIDReader.control(73, baos);

            DiviceInfoValue.text_photo = Ulitily.byteArrayToHexString(baos.toByteArray());//大的字节数组转为十六进制字符串
            if (DiviceInfoValue.text_photo != null) {
                Log.e(tag, "身份证个人信息获取成功");

                String[] szInfoArray = new String[10];
                StringBuilder szPHOTOFilePath = new StringBuilder();

                // Uses the files directory where setBmpDecodeEnv copied base.dat and license.lic,
                // so that copy must have happened first.
                IDCReaderSDK.initialize(mContext.getFilesDir().getAbsolutePath());// 初始化

                IDCReaderSDK.decodeSamAck(DiviceInfoValue.text_photo, szInfoArray, szPHOTOFilePath);// 解码
                // Fields by index, as these logs show: 0 name, 1 sex, 2 nation, 3 birth, 4
                // address, 5 ID number, 6 issuing office, 7 and 8 validity start and end.
                Log.e(tag, "name: " + szInfoArray[0]);
                Log.e(tag, "sex: " + szInfoArray[1]);
                Log.e(tag, "nation: " + szInfoArray[2]);
                Log.e(tag, "birth: " + szInfoArray[3]);
                Log.e(tag, "address: " + szInfoArray[4]);
                Log.e(tag, "id number: " + szInfoArray[5]);
                Log.e(tag, "office: " + szInfoArray[6]);
                Log.e(tag, "valid date: " + szInfoArray[7] + "-" + szInfoArray[8]);
                Log.e(tag, "image path: " + szPHOTOFilePath.toString());
                userInfo = new UserInfo();
                userInfo.setUserName(szInfoArray[0]);//姓名
                userInfo.setSex(szInfoArray[1]);//性别
                userInfo.setNation(szInfoArray[2]);//民族
                // Splits yyyymmdd with dots: "19900115" becomes "1990.01.15"; anything after the
                // sixth character goes into the day part.
                String birthday = szInfoArray[3];
                //将出生日期利用.分开
                birthday = birthday.substring(0, 4) + "." + birthday.substring(4, 6) + "." + birthday.substring(6, birthday.length());
                userInfo.setBirthday(birthday);
                userInfo.setAddress(szInfoArray[4]);//地址
                userInfo.setIdNum(szInfoArray[5]);//身份证号
                userInfo.setOffice(szInfoArray[6]);//签发机关

                // The start date is always reformatted, so it must have at least six characters.
                String validDate = szInfoArray[7];
                validDate = validDate.substring(0, 4) + "." + validDate.substring(4, 6) + "." + validDate.substring(6, validDate.length());

                String expireDate = szInfoArray[8];
                // A long-term card holds text here (长期), not eight digits; it is kept as it is.
                if (expireDate.length() == 8) {
                    expireDate = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6, expireDate.length());
                }

                // Example: "20200101" and "20400101" give "2020.01.01-2040.01.01"; a long-term
                // card gives "2020.01.01-" followed by its end text unchanged.
                userInfo.setValidDate(validDate + "-" + expireDate);//有效期
                userInfo.setImagePath(szPHOTOFilePath.toString());//照片路径
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (e.toString().contains("消息收取失败，请检查通信设备或权限") && CommonConfig.APP_TYPE != 1) {
                changeComname();
            }
        }
        return userInfo;
    }

    /**
     * 释放资源
     */
    private void restoreData() {
        // Clears the shared static fields before releasing the reader.
        DiviceInfoValue.cardId = null;
        DiviceInfoValue.traceCode = null;
        DiviceInfoValue.diviceId = null;
        try {
            mRFIDReader.close();
            Log.e(tag, "-------->释放资源1");
        } catch (Exception e1) {
            Log.e("ConnetedService", "disconnect Exception3" + e1.getMessage());
        }
        // A separate try, so the unbind command is still sent when close throws.
        try {
            // 33: 解绑读卡器
            mRFIDReader.control(33);
            Log.e(tag, "-------->释放资源2");
        } catch (Exception e) {
            Log.e("ConnetedService", "disconnect Exception3" + e.getMessage());
        }
    }

    /**
     * 身份证组件环境设置
     */
    public boolean setBmpDecodeEnv() {
        // Copies the raw resources base and license into the files directory for the ID decoder. A
        // file that already exists is never overwritten, so a changed resource only reaches a
        // fresh install or cleared app data.
        String CONFIG_PATH = mContext.getFilesDir().getAbsolutePath();
        String fileName;
        File file;

        try {
            fileName = CONFIG_PATH + "/base.dat";
            file = new File(CONFIG_PATH);
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(fileName);
            if (!file.exists()) {
                InputStream is = mContext.getResources().openRawResource(R.raw.base);
                FileOutputStream fos = new FileOutputStream(fileName);
                byte[] buffer = new byte[8192];
                int count = 0;
                // Copies in 8 KB chunks until read returns a non-positive count.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Returns false on the first failure, so license.lic is not attempted when base.dat
            // fails.
            return false;
        }
        try {
            fileName = CONFIG_PATH + "/license.lic";
            file = new File(CONFIG_PATH);
            if (!file.exists()) {
                file.mkdir();
            }

            file = new File(fileName);
            InputStream is;
            if (!file.exists()) {
                is = mContext.getResources().openRawResource(R.raw.license);
                FileOutputStream fos = new FileOutputStream(fileName);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
        return true;
    }

    public void setIDCardListener(IDCardListener IDCardListener) {
        mIDCardListener = IDCardListener;
    }

    /**
     * Each method is called through mHandler on its Looper thread, and only with a non-null
     * result.
     */
    public interface IDCardListener {
        void onIDCardReadSuccess(UserInfo userinfo);

        void onICCardReadSuccess(S50card s50Card);

        void onICCardWriteSuccess();
    }

    /**
     * 再开线程读卡
     */
    private class WorkThread extends Thread {
        /**
         * Polling flag, cleared by workOut and checked once per pass, so a pass already in
         * progress runs to its end.
         */
        private boolean mShouldRunning = true;
        private String data;

        public WorkThread() {
            mShouldRunning = true;
        }

        @Override
        public void run() {
            // Each pass runs one operation in the current mode, posts any result and then pauses
            // 350 ms. In write mode the same data is written again on every pass until the thread
            // is stopped.
            while (mShouldRunning) {
                switch (mWorkType) {//0 读身份证，1 读IC卡，2 写IC卡
                    case 0:
                        //读身份证
                        UserInfo userInfo = startReadIDCard();
                        if (userInfo != null) {
                            Message message = mHandler.obtainMessage();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userinfor", userInfo);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                        break;
                    case 1:
                        //读IC卡
                        S50card s50Card = startReadICCard();
                        if (s50Card != null) {
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("s50card", s50Card);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                        break;
                    case 2:
                        //写IC卡
                        if (!TextUtils.isEmpty(data)) {
                            if (startWriteICCard(data)) {
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                        break;
                    // Both reads run on each pass; when both succeed only the ID card is posted
                    // and the IC card result is dropped.
                    case 3:
                        //读身份证和IC卡
                        UserInfo userInfo1 = startReadIDCard();
                        // A port switch in the ID read has stopped this thread; the IC read would
                        // switch the port back.
                        S50card s50Card2 = mShouldRunning ? startReadICCard() : null;
                        //回调到主线程(身份证优先)
                        if (userInfo1 != null) {
                            Message message = mHandler.obtainMessage();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userinfor", userInfo1);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }else if(s50Card2 != null){
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("s50card", s50Card2);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }

                // workOut interrupts this sleep; the InterruptedException is only printed, and the
                // loop then sees the cleared flag and exits.
                try {
                    Thread.sleep(350);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * 取消线程
         */
        public void workOut() {
            // The flag is cleared before the interrupt, so a thread woken from its sleep finds
            // mShouldRunning false and leaves the loop.
            mShouldRunning = false;
            this.interrupt();
        }
    }

    //COM名称=======================================================================================
    /**
     * 保存身份证串口名称
     */
    private String saveSPValue(String comname) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the init that follows in changeComname reads the new port through getSPValue.
        SharedPreferences sp = mContext.getSharedPreferences("IDCard", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("con_name", comname);
        editor.apply();
        return "";
    }

    /**
     * 读取身份证串口名称
     */
    private String getSPValue() {
        SharedPreferences sp = mContext.getSharedPreferences("IDCard", Context.MODE_PRIVATE);
        if (CommonConfig.APP_TYPE == 1) {
            mUartComName = "/dev/ttyS1";
        } else {
            mUartComName = "/dev/ttyACM2";
        }
        // mUartComName has already been set to the default above; init then replaces it with
        // whatever this returns.
        return sp.getString("con_name", mUartComName);
    }
}
