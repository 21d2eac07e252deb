/*
 * Signs in as user 10001 and gives that user's server record a favNews array holding article 3. It
 * then opens the favourites screen and checks the title in the first row of its first fragment's
 * list.
 */
package com.quadavan.mwbox.user;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.Stubs;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserFavoritesActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Stubs.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void myFavouriteArticlesAreListed() throws Exception {
        SeedSession.login(1);
        JsonArray fav = new JsonArray();
        fav.add(3);
        // The array goes into the record the store holds before the activity starts, so the first
        // request already sees it.
        server.store.find("users", "uid", 10001).add("favNews", fav);

        UserFavoritesActivity activity = Robolectric.buildActivity(UserFavoritesActivity_.class,
                UserFavoritesActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The articles list is taken to be the first fragment the manager holds.
        final Fragment articles = activity.getSupportFragmentManager().getFragments().get(0);
        // The list is looked up inside the wait because the fragment's view and adapter may not
        // exist yet when polling begins.
        Stubs.waitUntil(() -> {
            RecyclerView list = articles.getView().findViewById(R.id.recyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = articles.getView().findViewById(R.id.recyclerView);
        // Passing 0 gives both specs mode UNSPECIFIED, and the layout call that follows creates
        // the row views; without layout, getChildAt(0) has no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        // The first row must show article 3's title.
        assertEquals("红石入门：自动门的做法", title.getText().toString());
    }
}
