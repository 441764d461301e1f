/*
 * Base activity that can make the window draw behind the status bar, lets the subclass set its
 * content, and then wires optional back and home buttons found by id. The back button finishes the
 * activity only when canBackEvent allows it. When that button exists, the hardware back key is
 * routed through it as well. Subclasses override isFullScreen and canBackEvent to opt out of
 * either behaviour.
 */
package com.soldavia.multimeter.lib.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soldavia.multimeter.lib.Loger;
import com.soldavia.multimeter.lib.R;

public abstract class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Loger.i("aty--->onCreate");
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            setBarFullScreen(0);
        }
        // This must run before the findViewById calls below, since setContentRid is where the
        // subclass sets the layout that may contain btn_back and btn_home.
        setContentRid();

        View btn_back = findViewById(R.id.btn_back);
        if (btn_back!= null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canBackEvent()) {
                        finish();
                    }
                }
            });
        }

        View btn_home = findViewById(R.id.btn_home);
        if (btn_home!= null) {
            btn_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoHome();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Clicking btn_back instead of calling super makes the back key obey canBackEvent; with no
        // such button the default back handling runs.
        View btn_back = findViewById(R.id.btn_back);
        if (btn_back!= null) {
            btn_back.performClick();
            return;
        }
        super.onBackPressed();
    }

    public void setBarFullScreen(int bgColor) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        // setStatusBarColor exists only from API 21, so older devices keep just the layout flags
        // set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(bgColor);//设置状态栏背景色
            window.setStatusBarColor(0);
            // Replaces the earlier flags rather than adding to them, keeping layout-fullscreen and
            // stable and requesting dark status bar icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public abstract void setContentRid();
    public boolean isFullScreen() {return true;}
    public boolean canBackEvent() {return true;}

    public void gotoHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // Opens the launcher home screen in a new task; this activity is not finished and stays in
        // its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Loger.i("aty--->onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loger.i("aty--->onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Loger.i("aty--->onStop");
    }

}
