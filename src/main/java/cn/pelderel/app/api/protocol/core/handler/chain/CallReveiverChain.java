/*
 * Forwards a parsed CMDResult to other parts of the app through local broadcasts chosen by its
 * command type, then passes it on down the chain. NewDevice results go to
 * NewDeviceReceiver.ACTION. Device value, transparent data and enabled-scene results are sent four
 * times, to the activity, fragment, tab-fragment and service result actions, and each of those
 * intents carries the command string, a true flag and the result. Results of any other type are
 * only passed on.
 */
package cn.pelderel.app.api.protocol.core.handler.chain;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.pelderel.app.AppManager;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.reciever.NewDeviceReceiver;

public class CallReveiverChain implements ICallBackChain {
    @Override
    public CMDResult execute(CMDResult result, CallBackChainWrapper chain) {
        // The constants are on the left of each comparison, so a result with no command type
        // matches neither branch and is simply passed on.
        if (CMDType.NewDevice.equals(result.getCmdtype())) {
            Intent in = new Intent();
            in.setAction(NewDeviceReceiver.ACTION);
            // CMDResult is Serializable, so the whole object travels as an intent extra.
            in.putExtra("result", result);
            // LocalBroadcastManager delivers only within this app's process, and the current
            // activity only supplies the Context.
            LocalBroadcastManager.getInstance(AppManager.getAppManager().currentActivity()).sendBroadcast(in);
        }
        if (CMDType.GetDeviceValue.equals(result.getCmdtype()) || CMDType.GetTransparentData.equals(result
                .getCmdtype()) || CMDType.GetEnabledScene.equals(result.getCmdtype())) {

            android.content.Intent in = new android.content.Intent();
            in.setAction("cn.pelderel.app.ui.baseactivity.result");
            in.putExtra("params_func", result.getCmdtype().getStrVal());
            in.putExtra("params_flag", true);
            in.putExtra("result", result);
            LocalBroadcastManager.getInstance(AppManager.getAppManager().currentActivity
                    ()).sendBroadcast(in);

            android.content.Intent ins = new android.content.Intent();
            ins.setAction("cn.pelderel.app.ui.BaseFragment.result");
            ins.putExtra("params_func", result.getCmdtype().getStrVal());
            ins.putExtra("params_flag", true);
            ins.putExtra("result", result);
            LocalBroadcastManager.getInstance(AppManager.getAppManager().currentActivity
                    ()).sendBroadcast(ins);

            Intent intab = new Intent();
            intab.setAction("cn.pelderel.app.ui.fragmentabfragment.result");
            intab.putExtra("params_func", result.getCmdtype().getStrVal());
            intab.putExtra("params_flag", true);
            intab.putExtra("result", result);
            LocalBroadcastManager.getInstance(AppManager.getAppManager().currentActivity
                    ()).sendBroadcast(intab);

            Intent intService = new Intent();
            intService.setAction("cn.pelderel.app.service.result");
            intService.putExtra("params_func", result.getCmdtype().getStrVal());
            intService.putExtra("params_flag", true);
            intService.putExtra("result", result);
            LocalBroadcastManager.getInstance(AppManager.getAppManager().currentActivity
                    ()).sendBroadcast(intService);
        }
        // The chain continues for every command type, but this filter returns null, so its caller
        // does not get the result back from here.
        chain.execute(result, chain);
        return null;
    }
}
