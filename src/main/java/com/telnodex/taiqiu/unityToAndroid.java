/*
 * Static helpers that message the Unity object "ADSDK", vibrate the device and start video ads
 * through the activity held in _Activity. AskShopPrice sends each non-empty entry of
 * str_getPayPrice to Unity as its own message.
 */
package com.telnodex.taiqiu;

import android.app.Service;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

//安卓调用的Unity里面的方法
public class unityToAndroid {
    /**
     * Must be assigned before showVideo is called, or that call throws a NullPointerException.
     */
    public static UnityPlayerActivity _Activity;

    public unityToAndroid(){}
    // TOdo 提示防沉迷的窗口
    public static void showPrivicePrompt(){
        UnityPlayer.UnitySendMessage("ADSDK","getHighGradeAccount","");
        UnityPlayer.UnitySendMessage("ADSDK", "setMyAge", "18");
    }
    //TODO 手机震动的方法
    public static void ShakePhone(){
        // The vibrator is looked up through the static UnityPlayerActivity.activity, not through
        // _Activity.
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) { //判断手机硬件是否有振动器
            vibrator.vibrate(100);
        }
    }
    void showInterstitial(){
    }
    //TODO 请求展示视频广告播放
    public static void showVideo(){

        _Activity.showAD();
    }

    //TODO 获取充值数据的方法
    public static   List<String> str_getPayPrice= new ArrayList<String>();
    public static void AskShopPrice(){
        for (int i = 0; i < str_getPayPrice.size(); i++) {
            // Empty entries are skipped, so the list ["6.99", "", "9.99"] sends two messages.
            if(!str_getPayPrice.get(i).equals("")){
                UnityPlayer.UnitySendMessage("ADSDK","ShopPriceChange",str_getPayPrice.get(i));
            }
        }
    }

}
