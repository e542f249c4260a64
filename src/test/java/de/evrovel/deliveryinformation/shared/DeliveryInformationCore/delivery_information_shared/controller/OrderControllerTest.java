/*
 * Logs in, fetches driver 1's orders into an OrderController, and checks its list rules: which
 * fields a search query matches, and how orders split into today, pending and all. fetched is the
 * shared setup: it logs in through AppTestBase, starts the fetch, and runs the main looper until
 * DataStore's data version rises above 0, which shows that a fetch has landed. Orders posted with
 * admin before fetched is called are therefore part of that fetch.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import static org.junit.Assert.assertEquals;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list rules of the orders tabs (day split, search fields) on the stand-in's orders of driver 1. */
@RunWith(RobolectricTestRunner.class)
public class OrderControllerTest extends AppTestBase {

    @Test
    public void searchMatchesReferenceCustomerOrderTourNumberNamesAndCities() throws Exception {
        OrderController controller = fetched();
        // Each pair is query and expected references. The cases show that the query is trimmed and
        // matched without regard to case. They also show that "Friedrichstraße" matches nothing.
        String[][] cases = {{"  muc-7781 ", "MUC-7781"}, {"CO-88231", "4711-BER"}, {"t-0815", "T0815-01 T0815-02 T0815-03"},
                {"möbelhaus", "HH-2024-0042"}, {"anna becker", "4711-BER"}, {"CHEMNITZ", "LEJ-4420"}, {"Friedrichstraße", ""}};
        for (String[] c : cases) {
            controller.setSearchQuery(c[0]);
            assertEquals(c[0], c[1], refs(controller.getAllOrders()));
        }
    }

    @Test
    public void todayTouchesTodayUpcomingLiesAfterItAndTourLoadingOrdersStayOut() throws Exception {
        // The posted orders sit around the start of today. OVERNIGHT's delivery window spans it,
        // YESTERDAY ends one unit before it, LATER ends one day after it, and LOAD is a loading
        // order picked up at it.
        long day = DataStore.todayStart();
        admin("{\"orderId\":1101,\"referenceNumber\":\"OVERNIGHT\",\"driverId\":\"1\",\"deliveryDateFrom\":" + (day - 7200)
                + ",\"deliveryDateTo\":" + (day + 7200) + "}");
        admin("{\"orderId\":1102,\"referenceNumber\":\"YESTERDAY\",\"driverId\":\"1\",\"pickUpDateFrom\":" + (day - 50000)
                + ",\"deliveryDateTo\":" + (day - 1) + "}");
        admin("{\"orderId\":1103,\"referenceNumber\":\"LATER\",\"driverId\":\"1\",\"deliveryDateTo\":" + (day + 86400) + "}");
        admin("{\"orderId\":1104,\"loadingOrder\":true,\"referenceNumber\":\"LOAD\",\"driverId\":\"1\",\"pickUpDateFrom\":" + day + "}");
        OrderController controller = fetched();
        assertEquals("4711-BER HH-2024-0042 MUC-7781 HAJ-1206 DRS-5005 T0815-01 T0815-02 T0815-03 OVERNIGHT LOAD",
                refs(controller.getOrdersForToday()));
        assertEquals("CGN-3310 LEJ-4420 LATER", refs(controller.getPendingOrders()));
        assertEquals(14, controller.getAllOrders().length); // every row but the tour's loading order
    }

    private OrderController fetched() throws Exception {
        logIn();
        OrderController controller = new OrderController();
        controller.fetchOrders();
        // fetchOrders returns before the data arrives, so the test waits on the data version
        // rather than on the call.
        waitFor("orders", () -> DataStore.get().getDataVersion() > 0);
        return controller;
    }

    private static String refs(ApiOrder[] orders) {
        List<String> refs = new ArrayList<>();
        for (ApiOrder order : orders) {
            refs.add(order.getReferenceNumber());
        }
        return String.join(" ", refs);
    }

    private static void admin(String order) throws Exception {
        BackendProcess.request("POST", "/admin/orders", null, order);
    }
}
