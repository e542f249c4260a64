/*
 * Shows the orders screen as a TabLayout bound to a ViewPager2 of three pages, with swiping turned
 * off. Tab positions 0, 1 and 2 key into a static map of strategies. Each strategy labels its tab
 * and, on selection, tells the order controller which orders to show. While resumed, the fragment
 * is registered with OrderControllerHandler, which can switch pages through the shouldShow methods
 * or open the filter view on MainActivity. The map keys must match the adapter positions.
 */
package de.evrovel.deliveryinformation.fragment.main_tab_layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy.MainTabLayoutTabSelectionStrategy;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy.MainTabLayoutTabSelectionStrategyAll;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy.MainTabLayoutTabSelectionStrategyToday;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.strategy.MainTabLayoutTabSelectionStrategyUpcoming;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.interfaces.MainTabLayoutFragmentListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainTabLayoutFragment extends Fragment implements MainTabLayoutFragmentListener {

    /**
     * Shared by all instances and filled once in the static block. A tab position missing from the
     * map makes requireNonNull throw.
     */
    private static final Map<Integer, MainTabLayoutTabSelectionStrategy> mTabSelectionStrategyMap = new HashMap<>();
    private ViewPager2 mViewPager;

    static
    {
        mTabSelectionStrategyMap.put(0, new MainTabLayoutTabSelectionStrategyToday());
        mTabSelectionStrategyMap.put(1, new MainTabLayoutTabSelectionStrategyUpcoming());
        mTabSelectionStrategyMap.put(2, new MainTabLayoutTabSelectionStrategyAll());
    }

    public MainTabLayoutFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_tab_layout,
                container, false);

        mViewPager = v.findViewById(R.id.tabhost);
        // With swiping off, pages change only through tab taps or the shouldShow methods.
        mViewPager.setUserInputEnabled(false);

        TabLayout tabLayout = v.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // A page change from setCurrentItem also selects the matching tab through the
                // mediator, so it reaches this line too.
                Objects.requireNonNull(mTabSelectionStrategyMap.get(tabIndex)).onTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        MainTabLayoutAdapter pagerAdapter = new MainTabLayoutAdapter(this);
        mViewPager.setAdapter(pagerAdapter);


        // attach needs the adapter set first. It creates one tab per adapter item and calls this
        // lambda for each one to set its label.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> {
            Objects.requireNonNull(mTabSelectionStrategyMap.get(position)).onConfigureTabs(tab);
        });
        tabLayoutMediator.attach();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume and is undone in onPause, so every register is paired
        // with a deregister.
        OrderControllerHandler.getInstance().registerMainTabLayoutFragmentListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OrderControllerHandler.getInstance().deregisterMainTabLayoutFragmentListener(this);
    }

    @Override
    public void shouldShowAllOrdersTab() {
        // Index 2 is the all-orders page, which matches both the adapter and the strategy map.
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void shouldShowUpcomingOrdersTab() {
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void shouldShowTodayOrdersTab() {
        mViewPager.setCurrentItem(0);
    }

    /**
     * Assumes the host activity is MainActivity.
     */
    @Override
    public void shouldShowFilterView() {
        ((MainActivity) getActivity()).showFilterView();
    }
}
