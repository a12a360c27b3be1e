/*
 * Feeds literal reply strings to the static DHO parsers and checks both the int each returns and
 * the shared state it writes: the User singleton, the services' static errorMessage, and Coupon's
 * static store list and count. On a readable envelope the return is its codeid; when the reply
 * cannot be read as an envelope the return is -1.
 */
package com.drarolia.android.dho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.CouponService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the DHOs read the {codeid, message, obj} envelope that every job's reply comes in. */
@RunWith(RobolectricTestRunner.class)
public class ReplyEnvelopeTest {

	@Test
	public void successFillsTheEntityAndFailureKeepsTheServerMessage() throws Exception {
		assertEquals(0, AccountDHO.parseLogin("{\"codeid\":0,\"message\":\"\",\"obj\":{\"user_id\":7,\"user_code\":\"h7\"}}"));
		assertEquals(Long.valueOf(7), User.getInstance().getId());
		assertEquals("h7", User.getInstance().getHashId());

		// errorMessage is static and survives between calls, so it is cleared first to prove this
		// reply is what set it.
		AccountService.errorMessage = null;
		assertEquals(3, AccountDHO.parseLogin("{\"codeid\":3,\"message\":\"wrong password\"}"));
		assertEquals("wrong password", AccountService.errorMessage);
	}

	@Test
	public void successWithoutObjAndStatusOnlyRepliesWithoutCodeidAreFailures() throws Exception {
		// codeid 0 without obj is -1 for login, which needs obj, while parseDefaultJson accepts
		// it; obj without codeid is -1.
		assertEquals(-1, AccountDHO.parseLogin("{\"codeid\":0}"));
		assertEquals(-1, AccountDHO.parseDefaultJson("{\"obj\":{}}"));
		assertEquals(0, AccountDHO.parseDefaultJson("{\"codeid\":0}"));
	}

	@Test
	public void listRepliesNeedABraceAndKeepTheCount() throws Exception {
		// A non-JSON body, here an HTML tag, yields -1.
		assertEquals(-1, CouponDHO.parseCouponsByStore("<html>"));
		CouponService.errorMessage = null;
		assertEquals(5, CouponDHO.parseCouponsByStore("{\"codeid\":5,\"message\":\"no store\"}"));
		assertEquals("no store", CouponService.errorMessage);
		assertEquals(0, CouponDHO.parseCouponsByStore(
				"{\"codeid\":0,\"obj\":{\"count\":2,\"list\":[{\"coupon_id\":1,\"name\":\"A\"},{\"coupon_id\":2}]}}"));
		assertEquals(Integer.valueOf(2), Coupon.getStoreCouponCount());
		assertEquals("A", Coupon.getStoreCouponList().get(0).getCouponName());
		// A list entry with no name leaves the coupon name null instead of failing the whole
		// parse.
		assertNull(Coupon.getStoreCouponList().get(1).getCouponName());
	}
}
