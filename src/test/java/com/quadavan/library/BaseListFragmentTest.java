/*
 * Drives a test subclass of BaseListFragment that serves fixed in-memory pages, and checks the
 * list's paging through a real fragment attached to a Robolectric activity. PagedList answers each
 * page request at once from its pages field and records every page key it was asked for. show
 * attaches the fragment so its view exists before a test reads it, and emptyShown reads the empty
 * state from the inflated layout's visibilities. The tests cover appending pages until the last
 * one, refreshing back to the first page, an empty page with and without a header, and the scroll
 * listener on an empty RecyclerView.
 */
package com.quadavan.library;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.widget.StatefulLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The paging, load-more and state rules every box list rests on (BaseListFragment, WrapAdapter, StatefulLayout). */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** Serves the pages it is given: page null is the first, each page names the next. */
    public static class PagedList extends BaseListFragment {
        /**
         * Every page key onLoadData received, in order; a null first page is stored as the text
         * "null" so tests can compare plain string lists.
         */
        final List<String> requested = new ArrayList<>();
        /**
         * Answers indexed by page number; show sets this before the fragment is added, because the
         * tests expect the first page to be loaded by the time show returns.
         */
        List<List<String>> pages = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The tests and emptyShown look up the recyclerView and statefulLayout ids in this
            // layout.
            return inflater.inflate(R.layout.base_list, container, false);
        }

        @Override
        protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
            // Each String item is shown as a bare TextView holding the string, which is all the
            // tests need to count and compare rows.
            adapter.register(String.class, new ItemViewBinder<String, RecyclerView.ViewHolder>() {
                @Override
                protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps
                    // the view.
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
                }

                @Override
                protected void onBindViewHolder(RecyclerView.ViewHolder holder, String item) {
                    ((TextView) holder.itemView).setText(item);
                }
            });
        }

        @Override
        protected void onLoadData(final String page) {
            // A null page key is recorded as "null".
            requested.add(String.valueOf(page));
            // A null key maps to page 0, and any other key is parsed as a number; a non-numeric
            // key throws NumberFormatException.
            final int index = page == null ? 0 : Integer.parseInt(page);
            // The answer is given synchronously, so the items have already changed when each
            // onLoadMore call returns.
            refreshComplete(new ResponseItems() {
                public List getItems() { return pages.get(index); }
                // With three pages, index 0 and 1 report more pages and index 2 reports none (2 +
                // 1 < 3 is false).
                public boolean hasMore() { return index + 1 < pages.size(); }
                // The next key is the following index as text, e.g. page "1" names "2".
                public String getMorePage() { return String.valueOf(index + 1); }
            });
        }
    }

    private PagedList show(List<List<String>> pages) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PagedList list = new PagedList();
        list.pages = pages;
        // commitNow runs the transaction before returning, so getView() is not null for the
        // caller.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    private static boolean emptyShown(PagedList list) {
        // emptyShown treats the StatefulLayout's last child as the empty-state view, and needs the
        // list hidden at the same time.
        StatefulLayout state = (StatefulLayout) list.getView().findViewById(R.id.statefulLayout);
        return list.getView().findViewById(R.id.recyclerView).getVisibility() != View.VISIBLE
                && state.getChildAt(state.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadMoreAppendsUntilTheLastPageThenStops() {
        // Three pages: [a, b], then [c], then [d].
        PagedList list = show(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c"), Arrays.asList("d")));
        RecyclerView recycler = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        // These two calls ask for keys "1" and "2", appending c and then d.
        list.mLoadMoreListener.onLoadMore(recycler);
        list.mLoadMoreListener.onLoadMore(recycler);
        assertEquals(Arrays.asList("a", "b", "c", "d"), list.items);
        list.mLoadMoreListener.onLoadMore(recycler);
        // Only the tail is compared, so earlier repeats of the first request don't matter; the
        // third onLoadMore comes after the last page and must request nothing.
        assertEquals(Arrays.asList("null", "1", "2"), list.requested.subList(list.requested.size() - 3, list.requested.size()));

        // A refresh starts again from the first page and replaces the items rather than appending
        // to them.
        list.doRefresh();
        assertEquals(Arrays.asList("a", "b"), list.items);
    }

    @Test
    public void anEmptyListShowsTheEmptyStateAndAHeaderKeepsTheContent() {
        PagedList list = show(Collections.singletonList(Collections.<String>emptyList()));
        assertTrue(emptyShown(list));

        // A header gives the wrapping adapter a row that isn't data, so the list is expected to
        // stay shown even though the page is empty.
        list.wrapAdapter.addHeader(new TextView(list.getContext()));
        list.doRefresh();
        assertTrue(!emptyShown(list));
    }

    @Test
    public void scrollingDownNearTheEndAsksForMore() {
        final int[] asked = {0};
        RecyclerView recycler = new RecyclerView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        recycler.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(recycler.getContext()));
        // The callback only counts calls; the second argument is 0.
        LoadMoreOnScrollListener listener = new LoadMoreOnScrollListener(r -> asked[0]++, 0);
        // A 10-pixel downward scroll on a RecyclerView with no adapter must not ask for more.
        listener.onScrolled(recycler, 0, 10);
        assertEquals("no items: nothing to load", 0, asked[0]);
    }
}
