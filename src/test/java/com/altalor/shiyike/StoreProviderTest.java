/*
 * A Robolectric test of the local cart table in StoreProvider: writing a line again for the same
 * sku replaces it rather than adding a row, and the count adds up the quantities.
 */
package com.altalor.shiyike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.utils.StoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreProviderTest {

    /**
     * Builds a cart line with cart id, sku id, name "sku" plus the sku id, price 2.5, the given
     * quantity and a chosen flag of 1.
     */
    private static CartSku line(int cartId, int skuId, int quantity) {
        CartSku sku = new CartSku();
        sku.setId(cartId);
        sku.setSkuId(skuId);
        sku.setSkuName("sku" + skuId);
        sku.setPrice(2.5);
        sku.setQuantity(quantity);
        sku.setIsChoosed(1);
        return sku;
    }

    @Test
    public void theLocalCartGivesBackWhatWasWrittenAndUpdatesBySku() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(StoreProvider.insertOrUpdateCart(context, line(7, 101, 2)));
        assertTrue(StoreProvider.insertOrUpdateCart(context, line(8, 102, 3)));
        // A second write for sku 101 replaces its quantity 2 with 4, leaving two rows in insertion
        // order, so the count is 4 + 3 = 7.
        assertTrue(StoreProvider.insertOrUpdateCart(context, line(7, 101, 4)));

        List<CartSku> rows = StoreProvider.getCartSkusFormTb(context);
        assertEquals(2, rows.size());
        assertEquals(101, rows.get(0).getSkuId());
        assertEquals(7, rows.get(0).getId());
        assertEquals(4, rows.get(0).getQuantity());
        assertEquals("sku102", rows.get(1).getSkuName());
        assertEquals(2.5, rows.get(1).getPrice(), 0);
        assertEquals(7, StoreProvider.getCartCount(context));
    }
}
