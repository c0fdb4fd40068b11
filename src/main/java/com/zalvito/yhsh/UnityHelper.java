package com.zalvito.yhsh;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends results to the Unity GameObject named by unityObjectName. The Unity method name is also
 * copied into the JSON under "method".
 */
public class UnityHelper {
    /** unity 对应gameobject 名字**/
    private static String unityObjectName = "ZalviToSDK";

    /**
     * 来自unity call android
     * @param callMethodName 来自unity的方法调用
     * @param jsonValue      来自unity的参数
     */
    public static void fromUnity(String callMethodName,String jsonValue){

    }

    /**
     * 返回给unity 的数据
     * @param methodName 调用unity 的方法
     * @param jsonObject 对象
     */
    public static void toUnity(String methodName,JSONObject jsonObject){
        try {
            // A null object sends a payload that holds only the method name.
            if(jsonObject == null)
                jsonObject = new JSONObject();

            jsonObject.put("method", methodName);

            UnityPlayer.UnitySendMessage(unityObjectName, methodName, jsonObject.toString());
        }catch (JSONException jsonEx){
            // If building the JSON fails, nothing is sent to Unity.
            jsonEx.printStackTrace();
        }

    }

}
