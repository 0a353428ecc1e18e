/*
 * Shows the training-class join screen: once crash reporting is set up and the layout is inflated,
 * it builds a toolbar with a back button and a fixed title over the layout's container view, and
 * does nothing else.
 */
package id.jallelin.jallelin.Modules;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.jallelin.jallelin.Helpers.CrashLyticHelper;
import id.jallelin.jallelin.Helpers.ToolbarHelper;
import id.jallelin.jallelin.R;

public class JoinTrainingClassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashLyticHelper.init(this);
        setContentView(R.layout.activity_join_training_class);
        this.initDisplayContent();
    }

    public void initDisplayContent() {
        ToolbarHelper toolbarHelper = new ToolbarHelper(this, this.findViewById(R.id.container));
        toolbarHelper.initToolbarWithBackBtn();
        toolbarHelper.setTitleBar("Join Training Class");
    }
}
