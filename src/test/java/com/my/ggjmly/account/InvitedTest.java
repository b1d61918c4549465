package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.user.CoinTaskClient;
import com.my.ggjmly.ui.usercenter.InvitedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

public class InvitedTest extends AppTestBase {

    @Test
    public void invitedUsersListed() {
        login("13800000301");
        String inviter = UserSession.userId;
        login("13800000302");
        AtomicReference<String> bound = new AtomicReference<>();
        new CoinTaskClient(context()).bindUser(new CoinTaskClient.Listener() {
            @Override
            public void onSuccess(String body) {
                bound.set(body);
            }

            @Override
            public void onFailed(String descInfo) {
                bound.set("failed " + descInfo);
            }
        }, inviter);
        waitFor(() -> bound.get() != null);
        login("13800000301");

        InvitedActivity a = Robolectric.buildActivity(InvitedActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
