/*
 * Builds a layered loading screen whose horizontal bar and status label report resource download
 * and then unpacking. Callers push download progress, then unpack progress and a final error or
 * success; each call simply overwrites the bar and text.
 */
package com.prinotor.lmmjyqw;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GameLoadingView extends FrameLayout {

    private ProgressBar bar;
    private TextView tv;

    public GameLoadingView(Context context) {
        super(context);

        // Children stack in add order, so the background lies under the logo, bar and label.
        ImageView img = new ImageView(context);
        img.setBackgroundResource(R.drawable.bg);
        this.addView(img);
        img = new ImageView(context);
        img.setBackgroundResource(R.drawable.logo);
        this.addView(img);

        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setBackgroundResource(R.drawable.progressbg);
        this.addView(bar);
        tv = new TextView(context);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText("更新资源中...");
        this.addView(tv);
    }
    /**
     * Fractional progress is truncated, so 42.9 sets the bar to 42 and shows 42%.
     */
    public void onProgress(float progress) {
        this.bar.setProgress((int)progress);
        this.tv.setText("下载资源中..."+(int)progress+"%");
    }
    public void onGameZipUpdateProgress(float progress) {
        this.bar.setProgress((int)progress);
        this.tv.setText("解压资源中..."+(int)progress+"%");
    }
    /**
     * Only the label changes; the bar keeps its last value.
     */
    public void onGameZipUpdateError() {
        this.tv.setText("解压资源失败");
    }
    public void onGameZipUpdateSuccess() {
        this.tv.setText("解压资源成功");
    }
}
