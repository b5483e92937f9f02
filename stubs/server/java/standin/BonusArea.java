/*
 * Stand-in for the exchange's servers (not a copy of them): futures bonus tickets, the coupons of
 * index/coupons. Every user is offered the campaigns below once; claiming one makes a
 * ticket the user can use on the futures screen until it expires. Futures envelope, paths under
 * /bonus/api/ticket/v2/:
 *   types -> coupons.CouponTypeData {activity_types, status_dict: [{name, value}]}
 *   tickets?offset (page from 1)&limit[&activity_type][&status] -> BaseFuturesListData<coupons.CouponData>
 *   claim {activity_type[, ticket_id]} -> the claimed ticket; refused when already claimed or expired
 * status: 0 to be claimed, 1 available, 2 used, 3 expired. jump_type {type: "claim"} claims;
 * {type: "future", coin} sends the user to that contract (MainActivity.dealCouponData).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers three routes whose handlers all read tickets through of(). On a user's first access,
 * of() seeds one TO_CLAIM ticket per CAMPAIGNS row into that user's list. On every call it turns
 * any unclaimed or available ticket whose expiry has passed into EXPIRED, so a status only changes
 * when someone reads. The claim handler matches a ticket by activity type and an optional id and
 * locks that ticket; it refuses tickets that are available, used or expired, and otherwise resets
 * the expiry to now plus the campaign's days. The tickets handler filters by type and status, then
 * pages the results with a page number starting at 1.
 */
public final class BonusArea {
    private BonusArea() {
    }

    static final long DAY = 24L * 3600 * 1000;
    static final int TO_CLAIM = 0, AVAILABLE = 1, USED = 2, EXPIRED = 3;
    private static final AtomicInteger IDS = new AtomicInteger(9000);

    /** The campaigns: activity type, name, amount in USDT, days a claimed ticket lasts. */
    static final Object[][] CAMPAIGNS = {
            {1, "Welcome bonus", 10.0, 7},
            {2, "Trading bonus", 5.0, 14},
    };

    static final class Ticket {
        int id, activityType, days, status;
        String name;
        double amount;
        long created, expired;
    }

    public static void register(Router r) {
        String p = "/bonus/api/ticket/v2/";
        r.on(p + "types", q -> types());
        r.on(p + "tickets", BonusArea::tickets);
        r.on(p + "claim", BonusArea::claim);
    }

    static Object types() {
        List<Object> t = new ArrayList<>();
        for (Object[] c : CAMPAIGNS) t.add(Api.obj("name", c[1], "value", c[0]));
        return Api.obj("activity_types", t, "status_dict", Api.list(Api.obj("name", "To be claimed", "value", TO_CLAIM),
                Api.obj("name", "Available", "value", AVAILABLE), Api.obj("name", "Used", "value", USED),
                Api.obj("name", "Expired", "value", EXPIRED)));
    }

    /** The user's tickets, one offered per campaign at the first look. */
    static List<Ticket> of(Accounts.User u) {
        List<Ticket> l = u.data("bonus_tickets", CopyOnWriteArrayList::new);
        synchronized (l) {
            if (l.isEmpty()) {
                long now = System.currentTimeMillis();
                for (Object[] c : CAMPAIGNS) {
                    Ticket t = new Ticket();
                    t.id = IDS.incrementAndGet();
                    t.activityType = (Integer) c[0];
                    t.name = (String) c[1];
                    t.amount = (Double) c[2];
                    t.days = (Integer) c[3];
                    t.status = TO_CLAIM;
                    t.created = now;
                    t.expired = now + 30 * DAY; // the offer itself lasts 30 days
                    l.add(t);
                }
            }
            long now = System.currentTimeMillis();
            for (Ticket t : l) if ((t.status == TO_CLAIM || t.status == AVAILABLE) && now >= t.expired) t.status = EXPIRED;
        }
        return l;
    }

    static Map<String, Object> json(Ticket t) {
        String coin = StandIn.market().contracts.values().iterator().next().base;
        boolean valid = t.status == TO_CLAIM || t.status == AVAILABLE;
        Object jump = t.status == TO_CLAIM ? Api.obj("type", "claim") : t.status == AVAILABLE ? Api.obj("type", "future", "coin", coin) : null;
        String button = t.status == TO_CLAIM ? "Claim" : t.status == AVAILABLE ? "Use" : t.status == USED ? "Used" : "Expired";
        String amount = Api.num(t.amount, 2);
        return Api.obj("activity_type", t.activityType,
                "rules", Api.list(Api.list(Api.obj("content", "Usable as margin for futures trading, valid " + t.days + " days after claiming.", "href", null)),
                        Api.list(Api.obj("content", "Losses are covered by the bonus first; the bonus itself cannot be withdrawn.", "href", null))),
                "valid", valid, "jump_type", jump, "bonus", amount, "button_name", button, "created", t.created,
                "currency", "USDT", "expired", t.expired, "status", t.status, "title", t.name, "type", "Futures bonus",
                "items", Api.list(Api.obj("name", "Amount", "value", amount + " USDT")),
                "details", Api.list(Api.obj("name", "Campaign", "value", t.name), Api.obj("name", "Amount", "value", amount + " USDT"),
                        Api.obj("name", "Valid", "value", t.days + " days after claiming")),
                "ticket_id", t.id);
    }

    static Object tickets(Req q) {
        Accounts.User u = q.requireUser();
        String type = q.param("activity_type", ""), status = q.param("status", "");
        List<Object> all = new ArrayList<>();
        for (Ticket t : of(u)) {
            if (!type.isEmpty() && !type.equals(String.valueOf(t.activityType))) continue;
            if (!status.isEmpty() && !status.equals(String.valueOf(t.status))) continue;
            all.add(json(t));
        }
        int limit = Math.max(1, (int) q.num("limit", 20));
        int page = Math.max(1, (int) q.num("offset", 1));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        return Api.obj("resultList", new ArrayList<>(all.subList(from, to)), "totalCount", all.size(),
                "totalPage", (all.size() + limit - 1) / limit, "currentPage", page, "pageSize", limit);
    }

    static Object claim(Req q) {
        Accounts.User u = q.requireUser();
        int type = (int) q.num("activity_type", -1);
        String ticketId = q.param("ticket_id", "");
        for (Ticket t : of(u)) {
            if (t.activityType != type || !(ticketId.isEmpty() || ticketId.equals(String.valueOf(t.id)))) continue;
            synchronized (t) {
                if (t.status == AVAILABLE || t.status == USED) throw new Api.ApiError(Api.FAILED, "This bonus has already been claimed");
                if (t.status == EXPIRED) throw new Api.ApiError(Api.FAILED, "This bonus has expired");
                long now = System.currentTimeMillis();
                t.status = AVAILABLE;
                t.expired = now + t.days * DAY;
            }
            Api.log("bonus " + t.id + " claimed by " + u.id + ": " + t.amount + " USDT");
            return json(t);
        }
        throw new Api.ApiError(Api.FAILED, "No such bonus");
    }
}
