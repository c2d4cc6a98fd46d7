// Stand-in for the UI kit's COUIFragmentStateAdapter: pages of a COUIViewPager2 made of fragments,
// run by AndroidX's FragmentStateAdapter (which keeps, restores and removes the fragments).
package com.garberex.appcompat.viewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class COUIFragmentStateAdapter {

    /** The holder of one page: a container the page's fragment view is put in. */
    public static class FragmentViewHolder {
        final androidx.viewpager2.adapter.FragmentViewHolder delegate;

        FragmentViewHolder(androidx.viewpager2.adapter.FragmentViewHolder delegate) {
            this.delegate = delegate;
        }
    }

    private final FragmentManager fragmentManager;
    private final Engine engine;
    private final Map<androidx.viewpager2.adapter.FragmentViewHolder, FragmentViewHolder> holders =
            new IdentityHashMap<>();
    private final Map<Long, WeakReference<Fragment>> created = new HashMap<>();

    public COUIFragmentStateAdapter(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
        engine = new Engine(activity);
    }

    /** The fragment for the page at the position. */
    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    /** A stable id per page; by default the position. */
    public long getItemId(int position) {
        return position;
    }

    /** Whether an id belongs to a current page; by default ids 0 to count-1. */
    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    /** Binds the page's fragment into the holder; overriders call this. */
    public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        engine.onBindViewHolder(holder.delegate, position);
    }

    /** Releases the holder's page: its fragment is saved and removed. */
    public void onViewRecycled(FragmentViewHolder holder) {
        holders.remove(holder.delegate);
        engine.onViewRecycled(holder.delegate);
    }

    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        engine.registerAdapterDataObserver(observer);
    }

    /** The fragment currently shown for the page at the position, or null when it has none. */
    public Fragment getFragmentWithPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        long itemId = getItemId(position);
        WeakReference<Fragment> ref = created.get(itemId);
        Fragment fragment = ref != null ? ref.get() : null;
        if (fragment != null && fragment.isAdded()) {
            return fragment;
        }
        // Fragments brought back after recreation are known to the manager under "f" + item id.
        return fragmentManager.findFragmentByTag("f" + itemId);
    }

    /** The RecyclerView adapter a COUIViewPager2 runs its pages with. */
    public RecyclerView.Adapter<?> getDelegate() {
        return engine;
    }

    private FragmentViewHolder wrap(androidx.viewpager2.adapter.FragmentViewHolder holder) {
        FragmentViewHolder wrapped = holders.get(holder);
        if (wrapped == null) {
            wrapped = new FragmentViewHolder(holder);
            holders.put(holder, wrapped);
        }
        return wrapped;
    }

    private final class Engine extends FragmentStateAdapter {
        Engine(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = COUIFragmentStateAdapter.this.createFragment(position);
            created.put(COUIFragmentStateAdapter.this.getItemId(position), new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getItemCount() {
            return COUIFragmentStateAdapter.this.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return COUIFragmentStateAdapter.this.getItemId(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            return COUIFragmentStateAdapter.this.containsItem(itemId);
        }

        @Override
        public void onBindViewHolder(androidx.viewpager2.adapter.FragmentViewHolder holder, int position,
                                     List<Object> payloads) {
            COUIFragmentStateAdapter.this.onBindViewHolder(wrap(holder), position, payloads);
        }
    }
}
