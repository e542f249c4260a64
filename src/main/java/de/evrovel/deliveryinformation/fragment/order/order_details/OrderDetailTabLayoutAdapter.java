package de.evrovel.deliveryinformation.fragment.order.order_details;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the order tabs. Position order is 0 details, 1 shipment, 2 state, and it must
 * match the strategy map in OrderDetailTabLayoutFragment.
 */
public class OrderDetailTabLayoutAdapter extends FragmentStateAdapter {
  private List<Fragment> mFragmentList = new ArrayList<>();

  public OrderDetailTabLayoutAdapter(@NonNull Fragment fragment) {
    super(fragment);
    init();
  }

  public OrderDetailTabLayoutAdapter(@NonNull FragmentActivity fragmentActivity) {
    super(fragmentActivity);
    init();
  }

  public OrderDetailTabLayoutAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
    super(fragmentManager, lifecycle);
    init();
  }

  /**
   * Lists the page of each position once per adapter; createFragment gives a new instance of it.
   */
  private void init() {
    mFragmentList.add(new OrderDetailFragment());
    mFragmentList.add(new OrderDeliveryFragment());
    mFragmentList.add(new OrderStateFragment());
  }

  @NonNull
  @Override
  public Fragment createFragment(int position) {
    // A new instance each time: the pager asks again for a position whose fragment it has
    // dropped, and that fragment must not come back.
    switch (position) {
      case 0:
        return new OrderDetailFragment();
      case 1:
        return new OrderDeliveryFragment();
      default:
        return new OrderStateFragment();
    }
  }

  @Override
  public int getItemCount() {
    int amount = mFragmentList.size();

    // The state tab is only shown for orders in a final state
    if (! OrderDetailControllerHandler.getInstance().getOrderDetailController().isFinalOrderState())
    {
      // Lowering the count only drops the last entry. This hides the state tab only while that tab
      // stays last in the list.
      amount--;
    }
    return amount;
  }
}
