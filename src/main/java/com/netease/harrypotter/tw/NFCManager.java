/*
 * Bridges NFC features to the native layer. sendData and readData hand work to NFCReader, and
 * writeData stages text in NFCHceService. Each of them first registers a single receiver for the
 * service's broadcasts. The receiver reports through reportToNative, which builds JSON with code,
 * data and errorMessage and passes it to the native callback on the UI thread. NFCReader is given
 * this manager. The owning activity must forward onResume, onPause and onDestroy; onDestroy
 * unregisters the receiver.
 */
package com.netease.harrypotter.tw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.Log;

import com.netease.neox.NativeInterface;

import org.json.JSONObject;

public class NFCManager {
    private static final String TAG = "NFCManager";

    private final Activity activity;
    private final NfcAdapter nfcAdapter;
    private final NFCReader nfcReader;
    /**
     * Null until the first sendData, readData or writeData call, and null again after onDestroy.
     */
    private BroadcastReceiver nfcBrocastReceiver;

    public NFCManager(Activity activity) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        this.nfcReader = new NFCReader(activity, this);

        Log.d(TAG, "NFCManager初始化完成，设备默认处于HCE模式");
    }

    /**
     * 注册广播接收器（按需调用）
     */
    private void registerBroadcastReceiver() {
        // Registering only while the field is null keeps each broadcast from being reported twice.
        if (nfcBrocastReceiver != null) {
            return; // 已注册,无需重复注册
        }

        IntentFilter filter = new IntentFilter(NFCHceService.ACTION_NFC_EVENT);
        nfcBrocastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && NFCHceService.ACTION_NFC_EVENT.equals(intent.getAction())) {
                    // 从广播接收数据事件
                    int statusCode = intent.getIntExtra(NFCHceService.EXTRA_STATUS_CODE, 
                        NFCStatusCode.UNKNOWN_ERROR.getValue());
                    String data = intent.getStringExtra(NFCHceService.EXTRA_DATA);
                    
                    // A missing status extra falls back to UNKNOWN_ERROR's value before fromValue
                    // maps the int back to the enum.
                    reportToNative(NFCStatusCode.fromValue(statusCode), data);
                }
            }
        };

        // 根据系统版本注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registered on the activity, so onDestroy must unregister it before the activity goes
            // away.
            activity.registerReceiver(nfcBrocastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(nfcBrocastReceiver, filter);
        }

        Log.d(TAG, "已注册NFC广播接收器");
    }

    /**
     * 启动读取器模式，准备写入数据并发送到其他设备
     */
    public void sendData(String data) {
        if (nfcReader != null) {
            // 按需注册广播接收器
            registerBroadcastReceiver();
            nfcReader.sendNFCMessage(data);
        }
    }

    /**
     * 从其他设备读取数据
     */
    public void readData() {
        if (nfcReader != null) {
            registerBroadcastReceiver();
            nfcReader.readNFCMessage();
        }
    }

    /**
     * 准备把数据写进NFCHceService内要传输出去的数据
     */
    public void writeData(String data) {
        if (nfcReader != null) {
            registerBroadcastReceiver();
            // The receiver is registered so the no-data, read and link-break notices from the
            // service reach the native layer.
            NFCHceService.setdataToBeRead(data);
        }
    }

    /**
     * 禁用读取器模式，设备回到HCE模式
     */
    public void disableReaderMode() {
        if (nfcReader != null) {
            nfcReader.disableReaderMode();
        }
    }

    /**
     * 检查是否处于读取器模式
     */
    public boolean isEnableReaderMode() {
        // Reports false when there is no reader.
        return nfcReader != null ? nfcReader.isEnableReaderMode() : false;
    }

    /**
     * 向Native层报告结果
     */
    public void reportToNative(NFCStatusCode statusCode, String data) {
        // The callback runs on the UI thread, posted if this is called from another thread. A null
        // data leaves out the "data" key, because put removes the mapping for a null value.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", statusCode.getValue());
                    jsonObject.put("data", data);
                    jsonObject.put("errorMessage", statusCode.getDesc());

                    // 调用Native方法
                    NativeInterface.NativeOnNFCEventCallback(jsonObject.toString());
                } catch (Exception e) {
                    Log.e(TAG, "向Native层报告结果时出错", e);
                }
            }
        }); 
    }

    /**
     * 生命周期方法 - 在活动恢复时调用
     */
    public void onResume() {
        Log.d(TAG, "NFCManager.onResume()");
        if (nfcReader != null) {
            nfcReader.onResume();
        }
    }

    /**
     * 生命周期方法 - 在活动暂停时调用
     */
    public void onPause() {
        Log.d(TAG, "NFCManager.onPause()");
        if (nfcReader != null) {
            nfcReader.onPause();
        }
    }

    /**
     * 生命周期方法 - 在活动销毁时调用，释放资源
     */
    public void onDestroy() {
        Log.d(TAG, "NFCManager.onDestroy()");

        // 注销广播接收器
        if (nfcBrocastReceiver != null) {
            activity.unregisterReceiver(nfcBrocastReceiver);
            // Clearing the field lets a later call register again and stops a second onDestroy
            // from unregistering twice.
            nfcBrocastReceiver = null;
        }

        // 关闭NFCReader
        if (nfcReader != null) {
            nfcReader.onDestroy();
        }
    }
}
