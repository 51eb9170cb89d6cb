/*
 * Shows an account-opening prompt screen. The back image closes the screen, and the main button
 * launches another installed app by a fixed package name. When that launch fails for any reason,
 * the same handler opens WebActivity on a download page, passing the page address under "posturl"
 * and a title under "title". A second button gets the same WebActivity handler but is hidden as
 * soon as it is found.
 */
package cn.miravo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 开户提示页面
 */
public class OpenAccountActivity extends BaseActivity {

    /**
     * Lets the user open the "com.zalnolix" app, falling back to a download page in WebActivity when
     * that fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        // Each view lookup is null-checked, so a layout without that id skips wiring the listener
        // instead of crashing.
        if (topLeftImageView != null) {
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenAccountActivity.this.finish();
                }
            });
        }
        Button openDownloadButton = (Button) findViewById(R.id.open_download_button);
        if (openDownloadButton != null) {
            openDownloadButton.setVisibility(View.GONE);
            openDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(OpenAccountActivity.this,WebActivity.class);
                    intent.putExtra("posturl","http://m.download-portal.example/app.html");
                    intent.putExtra("title", "下载");
                    startActivity(intent);
                }
            });
        }
        Button openZalnolixButton = (Button) findViewById(R.id.open_zalnolix_button);
        if (openZalnolixButton != null) {
            openZalnolixButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from getting or starting the launch intent falls through to
                    // the download page below, including the case where the package has no launch
                    // intent and the returned intent is null.
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.zalnolix");
                        startActivity(intent);
                    }catch (Exception e){
                        Intent intent=new Intent(OpenAccountActivity.this,WebActivity.class);
                        intent.putExtra("posturl","http://m.download-portal.example/app.html");
                        intent.putExtra("title", "下载");
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
