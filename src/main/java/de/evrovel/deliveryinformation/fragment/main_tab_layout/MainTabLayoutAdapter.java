package de.evrovel.deliveryinformation.fragment.main_tab_layout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.evrovel.deliveryinformation.fragment.order.OrdersFragmentAll;
import de.evrovel.deliveryinformation.fragment.order.OrdersFragmentToday;
import de.evrovel.deliveryinformation.fragment.order.OrdersFragmentUpcoming;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed pages: position 0 Today, 1 Upcoming, 2 All. This order must match the keys of
 * MainTabLayoutFragment's strategy map and its setCurrentItem indices.
 */
class MainTabLayoutAdapter extends FragmentStateAdapter {
    private List<Fragment> mFragmentList = new ArrayList<>();

    public MainTabLayoutAdapter(Fragment fragment) {
        super(fragment);
        init();
    }

    public MainTabLayoutAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        init();
    }

    public MainTabLayoutAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        init();
    }

    private void init() {
        mFragmentList.add(new OrdersFragmentToday());
        mFragmentList.add(new OrdersFragmentUpcoming());
        mFragmentList.add(new OrdersFragmentAll());
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands out the instances built in init instead of new ones, so the same fragment object
        // is returned each time a position is requested. Positions outside 0..2 throw
        // IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }
}
