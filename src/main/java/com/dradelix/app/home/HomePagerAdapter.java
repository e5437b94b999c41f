/*
 * ViewPager adapter that shows fragments supplied by a HomeViewModel and keeps each one in the
 * FragmentManager under a tag built from the container id and the position. The pager calls
 * startUpdate, then instantiateItem or destroyItem, which add, attach or detach fragments in one
 * shared transaction, then finishUpdate, which commits that transaction. setPrimaryItem keeps the
 * menu visibility and the user-visible hint true only for the current page.
 */
package com.dradelix.app.home;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public class HomePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentFragment = null;
    /**
     * Source of both the page count and the fragment for each position; the adapter keeps no list
     * of its own.
     */
    private HomeViewModel fragments;

    public HomePagerAdapter(FragmentManager fm, HomeViewModel fragments) {
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    Fragment fragmentAt(int position) {
        return fragments.getFragment(position);
    }

    @Override
    public int getCount() {
        return fragments.getPageCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is required because it is part of every fragment tag and is the
        // container passed to add().
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    public Object instantiateItem(ViewGroup container, int position) {
        // All changes made between update calls share one transaction. It is opened lazily here
        // and in destroyItem, and it is cleared in finishUpdate.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        final String name = makeFragmentName(container.getId(), itemId);
        // A fragment detached earlier is still held by the FragmentManager under its tag, so it is
        // reattached instead of being requested from the view model again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            // The first time a position is shown, its fragment comes from HomeViewModel and is
            // added to the pager's container under the tag.
            fragment = fragmentAt(position);
            currentTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // Non-current pages get setMenuVisibility(false) and setUserVisibleHint(false).
        // setPrimaryItem later
        // switches these to true only for the current page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    private static String makeFragmentName(int viewId, long id) {
        // For container id 100 and item id 3, this gives "android:switcher:100:3".
        return "android:switcher:" + viewId + ":" + id;
    }

    private long getItemId(int position) {
        // The item id is the position itself, so the page at position 3 always gets the tag suffix
        // 3.
        return position;
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detaching removes the fragment's view but keeps the fragment registered under its tag,
        // which lets instantiateItem find it and reattach it later.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Clearing the field makes the next instantiateItem or destroyItem open a new transaction.
        if (currentTransaction != null) {
            // The commit runs immediately and does not throw if the activity's state has already
            // been saved.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
