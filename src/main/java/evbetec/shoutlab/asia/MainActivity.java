/*
 * Shows the first-run choice between Bengali and English. When the user proceeds, it stores the
 * choice and moves on to LoginActivity. On later launches the stored flag skips this screen and
 * sends the user to UserDashboard or LoginActivity, according to the saved login status. The two
 * language buttons only change the pending choice, the texts and the button colours; nothing is
 * saved until Proceed.
 */
package evbetec.shoutlab.asia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Pending language code, "BN" or "EN". It starts as "BN", matching the Bengali progress
     * message set below.
     */
    private String lang = "BN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final PreferenceManager pref = new PreferenceManager(this);
        // Once a language was chosen, a returning user goes straight on.
        if (!pref.showLanguageScreen()) {
            startActivity(new Intent(this, pref.getLoginStatus() ? UserDashboard.class : LoginActivity.class));
            finish();
            // return stops the rest of onCreate from setting up views for a screen that is already
            // finishing.
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("অপেক্ষা করুন...");

        final TextView title = findViewById(R.id.title_text);
        final TextView body_text = findViewById(R.id.body_text);
        Button lang_en = findViewById(R.id.lang_en);
        Button lang_bn = findViewById(R.id.lang_bn);
        final Button proceed = findViewById(R.id.proceed);

        lang_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("Please wait...");

                lang = "EN";
                title.setText(R.string.title_text_english);
                body_text.setText(R.string.home_english);
                proceed.setText(R.string.proceed);

                Button lang_bn = findViewById(R.id.lang_bn);
                // The chosen button gets the light background with dark text and the other gets
                // the reverse, which marks the current choice.
                lang_bn.setBackgroundColor(Color.parseColor("#3A2E39"));
                lang_bn.setTextColor(Color.parseColor("#E9E9E9"));
                Button lang_en = findViewById(R.id.lang_en);
                lang_en.setBackgroundColor(Color.parseColor("#E9E9E9"));
                lang_en.setTextColor(Color.parseColor("#3A2E39"));

            }
        });

        lang_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.setMessage("অপেক্ষা করুন...");

                lang = "BN";
                title.setText(R.string.title_text_bangla);
                body_text.setText(R.string.home_bangla);
                proceed.setText(R.string.proceed_bn);

                Button lang_en = findViewById(R.id.lang_en);
                lang_en.setBackgroundColor(Color.parseColor("#3A2E39"));
                lang_en.setTextColor(Color.parseColor("#E9E9E9"));
                Button lang_bn = findViewById(R.id.lang_bn);
                lang_bn.setBackgroundColor(Color.parseColor("#E9E9E9"));
                lang_bn.setTextColor(Color.parseColor("#3A2E39"));
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();

                // The save and a 2000 ms pause run on a worker thread, so the progress dialog can
                // show during the wait.
                Thread thread = new Thread(){
                    public void run(){
                        try{
                            super.run();

                            pref.setLanguage(lang);
                            // Clearing this flag is what makes later launches skip the language
                            // screen at the check near the top of onCreate.
                            pref.setLanguageScreen(false);
                            sleep(2000);
                        }catch (Exception e){

                        }
                        finally {
                            // This sits in finally, so the move to LoginActivity happens even if
                            // saving or sleeping throws; the catch above ignores such errors.
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                            progressDialog.dismiss();
                            finish();
                        }
                    }
                };thread.start();

            }
        });

    }
}
