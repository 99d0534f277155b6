// Stand-in for appcompat-v7's AppCompatActivity, which no reachable registry serves: the app
// only needs an activity with the support fragment manager, so this is support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
