/*
 * On connect the LocalBinder is unwrapped into the activity's service field and the bound flag is
 * set; on disconnect only the flag is cleared, so the old service reference stays.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solravia.data.google.PlayerActivity;
import com.solravia.data.google.PlayerService;

public class PlayerServiceConnection implements ServiceConnection {
    private final PlayerActivity activity;

    public PlayerServiceConnection(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for PlayerService's own in-process binder.
        PlayerActivity.setPlayerService(activity, ((PlayerService.LocalBinder) binder).getService());
        PlayerActivity.setServiceBound(activity, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PlayerActivity.setServiceBound(activity, false);
    }
}
