package base;

import android.app.Activity;

/**
 * The activity all splash screens extend.
 */
public class BaseActivity extends Activity {
}
