// Stand-in for the pages of the wallet plugin modules (home, fastpay, transfer, personal,
// bankdetection, balance), which are other programs and not rebuilt here. A page says which plugin
// and component it is and lists the extras it was given.
package pluginstubs;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.wallet.core.plugins.pluginfake.Plugin;
import com.baidu.wallet.core.plugins.pluginfake.PluginFakeActivity;

public class StubPage extends PluginFakeActivity implements Plugin {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder("插件 " + getClass().getPackage().getName() + " 组件 " + getClass().getSimpleName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(" = ").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
