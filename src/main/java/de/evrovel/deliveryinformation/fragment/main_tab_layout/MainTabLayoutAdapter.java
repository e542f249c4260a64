/*
 * ViewPager2 adapter for three order tabs at positions 0 to 2: today, upcoming and all. Every
 * constructor calls init to fill mFragmentList, whose size alone sets getItemCount. createFragment
 * builds fresh fragments by position.
 */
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

class MainTabLayoutAdapter extends FragmentStateAdapter {
    /**
     * These instances are never handed to the pager; only the list size is used. Its length and
     * order must stay in step with the switch in createFragment.
     */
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
        // A new instance each time, of the class init lists for that position: the pager asks
        // again for a position whose fragment it has dropped, and that fragment must not come back.
        switch (position) {
            case 0:
                return new OrdersFragmentToday();
            case 1:
                return new OrdersFragmentUpcoming();
            // Any position other than 0 or 1 gives the all-orders fragment; with three items that
            // is only position 2.
            default:
                return new OrdersFragmentAll();
        }
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }
}
