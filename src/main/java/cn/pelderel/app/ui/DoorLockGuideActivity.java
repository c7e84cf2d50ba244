/*
 * Door lock guide screen: it shows the back button and title, and its one add-equipment button
 * hands off to UIHelper.showLeftEquipOnline.
 */
package cn.pelderel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderel.app.R;
import cn.pelderel.app.common.UIHelper;

/**
 * 门锁启动引导界面
 */
public class DoorLockGuideActivity extends BaseActivity implements View.OnClickListener {
    //去添加设备引导
    private Button btnAddEquip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorlock_guide);
        initView();
    }

    private void initView(){
        //回退
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        //标题
        TextView textView = (TextView)findViewById(R.id.activity_name);
        textView.setText(R.string.activity_add_doorlock);

        btnAddEquip = (Button) findViewById(R.id.btn_add_equip);
        btnAddEquip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btn_add_equip is handled; clicks from any other id fall to default and do nothing.
        switch (view.getId()){
            case R.id.btn_add_equip:
                UIHelper.showLeftEquipOnline(this);
                break;
            default:
                break;
        }
    }
}
