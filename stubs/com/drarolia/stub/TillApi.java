/*
 * Plain stand-in for the store's side, which is not part of the app: the till whose scanner reads
 * the 2D code (or the typed code) a user shows and uses what it stands for. One route,
 * /till/scan?code=<code>[&amount=<yuan>], for every code the stand-in's 2D code images carry: an
 * e-ticket's code, an obtained coupon's code, a store card's number (a money card needs the amount
 * paid with it) and a held chop card's code (activates it or gives it a stamp). The reply is
 * codeid 0 with what was done, or codeid CODE_REFUSED with the reason.
 */
package com.drarolia.stub;

public class TillApi implements Api {

	/** The code is known but cannot be used now (used, expired, full, balance short ...). */
	static final int CODE_REFUSED = 70;

	@Override
	public void register(StubServer server) {
		server.route("/till/scan", this::scan);
	}

	private Reply scan(Req req) throws Refused {
		String code = req.text("code");
		if (code == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "缺少参数: code");
		}
		State state = req.state;
		Reply reply = EticketApi.scan(state, code);
		if (reply == null) {
			reply = CouponApi.scan(state, code);
		}
		if (reply == null) {
			reply = StoreCardApi.scan(state, code, req.doubleParam("amount"));
		}
		if (reply == null) {
			reply = ChopCardApi.scan(state, code);
		}
		if (reply == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "无效的代码: " + code);
		}
		return reply;
	}
}
