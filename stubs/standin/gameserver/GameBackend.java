/*
 * Part of the stand-in game server (the game's backend is not rebuilt): the account, role, order
 * and start-up endpoints that the SDK calls, over what it keeps in memory. Accounts are made by
 * register, by a first guest login of a device, or by a first Facebook login of a user; orders by
 * google_play/submit and closed by google_play/callback.
 */
package standin.gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GameBackend {

    /** One game account. */
    public static class Account {
        public final String uid;
        public final String loginName;
        public final String password;
        public final String userType;
        public String token;
        public boolean bound;
        /** Set ("yyyy-MM-dd") to ban the account from that date on, with the reason. */
        public String banStartDate;
        public String banReason = "";

        Account(String uid, String loginName, String password, String userType, boolean bound) {
            this.uid = uid;
            this.loginName = loginName;
            this.password = password;
            this.userType = userType;
            this.bound = bound;
        }
    }

    private final AtomicLong ids = new AtomicLong(10000);
    /** Accounts by login name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Roles reported by addServer / create_character, by login name: the last one's fields. */
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** Orders by order id: the submit's fields, plus "delivered" once the store purchase came back. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Pre-registration rewards given, by login account: the item's product id. */
    public final Map<String, String> preRegisterRewards = new ConcurrentHashMap<>();
    /** Push tokens by login account. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** The send ids of notification taps reported (game_message/open_times), in order. */
    public final java.util.List<String> pushClicks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The TCA triggers that sdkInit hands out (none unless a caller adds some). */
    public final JSONArray triggers = new JSONArray();
    /**
     * The float menu that the role report's stage answer carries ("riverSdk"): sdk_state "0" hides
     * it. Items: FUNCTION_NAME, FUNCTION_TYPE (fb_share, fb_social, user_center or a page),
     * FUNCTION_OPEN (webview or browser), FORWARD_LINK, FUNCTION_ICON, HAS_RED_POINT.
     */
    public final JSONObject floatMenu = menu();
    /** River actions (river_sdk/execute) received, in order: "action params". */
    public final java.util.List<String> riverActions = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The popup config that the stage answers carry ("sdkPopup"); none until set. */
    public volatile JSONObject popupConfig;
    /** The review dialog's config that the stage answers carry ("appScore"); none until set. */
    public volatile JSONObject reviewConfig;
    /**
     * Gift codes that can be redeemed, by whom each was (code to login account), and each code
     * asked for, in order.
     */
    public final Set<String> giftCodes = ConcurrentHashMap.newKeySet();
    public final Map<String, String> redeemed = new ConcurrentHashMap<>();
    public final java.util.List<String> giftRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Whether the game's own store (third payment) is open beside Google Play. */
    public volatile boolean ownStoreOpen;
    /** The page of a newer build; null while this build is the latest. */
    public volatile String updateUrl;

    void install(GameServer server) {
        server.route("installInfo", request -> GameServer.ok(new JSONObject()));
        server.route("ps.gif", request -> GameServer.ok(new JSONObject()));
        server.route("startup_login_cv", request -> GameServer.ok(new JSONObject()
                .put("isUpdate", updateUrl == null ? 0 : 1).put("url", updateUrl == null ? "" : updateUrl)));
        // The privacy flag travels as the hex of its Base64 text; "0": no privacy notice to show.
        server.route("startup_login_ci", request -> GameServer.ok(new JSONObject().put("token_z", hexBase64("0"))));
        server.route("sdkInit", request -> server.askForLog
                ? GameServer.ok(stage(null).put("SDK_LOG", server.createUpload(request))) : GameServer.ok(stage(null)));
        server.route("sdkInit/enterServer", request -> GameServer.ok(stage(floatMenu)));
        server.route("river_sdk/execute", request -> {
            riverActions.add(request.params.get("action") + " " + request.params.get("params"));
            return GameServer.ok(new JSONObject());
        });
        server.route("sdkInit/checkTca", request -> gaveOut(request.params.get("tcaActionId"), request.params.get("eventName"))
                ? GameServer.ok(new JSONObject().put("isContinue", true)) : GameServer.fail("unknown trigger"));
        server.route("game_message/collect_token", request -> {
            pushTokens.put(request.params.getOrDefault("loginAccount", ""), request.params.getOrDefault("firebaseToken", ""));
            return GameServer.ok(new JSONObject());
        });
        server.route("game_message/open_times", request -> {
            pushClicks.add(request.params.getOrDefault("SEND_ID", ""));
            return GameServer.ok(new JSONObject());
        });
        server.route("appScore/collectData", request -> GameServer.ok(new JSONObject()));
        server.route("serial_exchange/getAwardSdk", request -> {
            String code = request.params.getOrDefault("serialCode", "");
            giftRequests.add(code);
            if (!giftCodes.contains(code) || redeemed.putIfAbsent(code, request.params.getOrDefault("login_account", "")) != null) {
                return GameServer.fail("invalid or used gift code");
            }
            return GameServer.ok(new JSONObject().put("serialCode", code));
        });
        server.route("register", this::register);
        server.route("login", this::login);
        server.route("direct_login", request -> {
            // One guest account per device: its advertising id, else the device id of the common params.
            String gpid = request.params.getOrDefault("gpid", "");
            String name = "guest_" + (gpid.isEmpty() ? request.params.getOrDefault("devicePlate", "") : gpid);
            return loginData(accounts.computeIfAbsent(name, n -> newAccount(n, "", "1", false)));
        });
        server.route("facebook", request -> {
            String token = request.params.getOrDefault("accessToken", "");
            if (token.isEmpty()) {
                return GameServer.fail("no access token").put("data", new JSONObject().put("ERROR_CODE", "190"));
            }
            String name = "fb_" + token.split("\\.")[0];
            return loginData(accounts.computeIfAbsent(name, n -> newAccount(n, "", "3", true)));
        });
        server.route("check_bind", request -> {
            Account account = accounts.get(request.params.get("loginName"));
            if (account == null) {
                return GameServer.fail("unknown account");
            }
            return GameServer.ok(new JSONObject().put("IS_BINDING", account.bound ? 1 : 0).put("BINDING_USER", account.bound ? account.loginName : ""));
        });
        server.route("addServer", this::role);
        server.route("create_character", this::role);
        // While the game's own store is closed, purchases go to Google Play alone.
        server.route("isMobileOpen2", request -> ownStoreOpen ? GameServer.ok(new JSONObject()) : GameServer.fail("store closed"));
        server.route("google_play/submit", request -> {
            if (!accounts.containsKey(request.params.get("loginAccount"))) {
                return GameServer.fail("unknown account");
            }
            String orderId = "GP" + ids.incrementAndGet();
            orders.put(orderId, new ConcurrentHashMap<>(request.params));
            return GameServer.ok(new JSONObject().put("orderId", orderId));
        });
        server.route("google_play/callback", request -> {
            Map<String, String> order = orders.get(request.params.getOrDefault("orderId", ""));
            if (order == null && "1".equals(request.params.get("isReward")) && !request.params.getOrDefault("purchaseData", "").isEmpty()) {
                // A store item given for nothing (pre-registration): its reward, once per account.
                if (preRegisterRewards.putIfAbsent(request.params.getOrDefault("loginAccount", ""), request.params.get("productId")) != null) {
                    return GameServer.fail("reward already taken");
                }
                return GameServer.ok(new JSONObject().put("money", 0));
            }
            if (order == null && request.params.getOrDefault("orderId", "").isEmpty()) {
                // An async purchase may reach the store before its order id: the account's newest
                // open order of the product is the one paid.
                order = openOrder(request.params.get("loginAccount"), request.params.get("productId"));
            }
            if (order == null || request.params.getOrDefault("purchaseData", "").isEmpty()) {
                return GameServer.fail("unknown order");
            }
            order.put("delivered", "1");
            order.put("purchaseData", request.params.get("purchaseData"));
            double micros = Double.parseDouble(order.getOrDefault("localMoney", "0").isEmpty() ? "0" : order.get("localMoney"));
            return GameServer.ok(new JSONObject().put("money", micros / 1000000));
        });
    }

    /**
     * A stage answer: the actions' configs, and a "tca" block only when there are triggers to hand
     * out, which carries the configs again: each action reads its config from the block it is given.
     */
    private JSONObject stage(JSONObject menu) throws JSONException {
        JSONObject data = new JSONObject();
        if (popupConfig != null) {
            data.put("sdkPopup", new JSONObject(popupConfig.toString()).put("result", 1));
        }
        if (reviewConfig != null) {
            data.put("appScore", new JSONObject(reviewConfig.toString()).put("result", 1));
        }
        if (menu != null) {
            data.put("riverSdk", GameServer.ok(menu));
        }
        if (triggers.length() > 0) {
            data.put("tca", new JSONObject(data.toString()).put("taList", triggers));
        }
        return data;
    }

    /** Whether a trigger of that action and event is one that the stage answers handed out. */
    private boolean gaveOut(String tcaActionId, String eventName) {
        for (int i = 0; i < triggers.length(); i++) {
            JSONObject trigger = triggers.optJSONObject(i);
            if (trigger != null && trigger.optString("tcaActionId").equals(tcaActionId)
                    && trigger.optString("eventName").equals(eventName)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject menu() {
        try {
            JSONArray items = new JSONArray()
                    .put(item("Account", "user_center", "webview", "https://game.example/account", "0"))
                    .put(item("Friends", "fb_social", "webview", "", "0"))
                    .put(item("Events", "page", "webview", "https://game.example/events", "1"))
                    .put(item("Forum", "page", "browser", "https://forum.example/game", "0"));
            return new JSONObject().put("sdk_state", "1").put("sdk_icon", "").put("sdk_url", "").put("function_lists", items);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject item(String name, String type, String open, String link, String redPoint) throws JSONException {
        return new JSONObject().put("FUNCTION_NAME", name).put("FUNCTION_TYPE", type).put("FUNCTION_OPEN", open)
                .put("FORWARD_LINK", link).put("FUNCTION_ICON", "").put("HAS_RED_POINT", redPoint).put("FUNCTION_CONFIG_ID", name);
    }

    private Map<String, String> openOrder(String loginAccount, String productId) {
        Map<String, String> found = null;
        long newest = -1;
        for (Map.Entry<String, Map<String, String>> entry : orders.entrySet()) {
            Map<String, String> order = entry.getValue();
            long id = Long.parseLong(entry.getKey().substring(2));
            if (id > newest && order.get("delivered") == null && String.valueOf(loginAccount).equals(order.get("loginAccount"))
                    && String.valueOf(productId).equals(order.get("productId"))) {
                found = order;
                newest = id;
            }
        }
        return found;
    }

    private Account newAccount(String loginName, String password, String userType, boolean bound) {
        return new Account(String.valueOf(ids.incrementAndGet()), loginName, password, userType, bound);
    }

    private JSONObject register(GameServer.Request request) throws JSONException {
        String name = request.params.getOrDefault("loginName", "");
        String password = request.params.getOrDefault("loginPwd", "");
        if (name.isEmpty() || password.isEmpty()) {
            return GameServer.fail("account and password are required");
        }
        if (accounts.putIfAbsent(name, newAccount(name, password, "2", true)) != null) {
            return GameServer.fail("the account already exists");
        }
        return loginData(accounts.get(name));
    }

    private JSONObject login(GameServer.Request request) throws JSONException {
        Account account = accounts.get(request.params.getOrDefault("loginName", ""));
        if (account == null || !account.password.equals(request.params.get("loginPwd"))) {
            return GameServer.fail("wrong account or password");
        }
        return loginData(account);
    }

    private JSONObject role(GameServer.Request request) throws JSONException {
        String name = request.params.get("loginName");
        if (name == null || !accounts.containsKey(name)) {
            return GameServer.fail("unknown account");
        }
        roles.put(name, new ConcurrentHashMap<>(request.params));
        return GameServer.ok(new JSONObject());
    }

    /**
     * A ban that has begun refuses the login (result 0, with the ban in data); one still to come
     * logs in with the ban date, so the game can warn the player.
     */
    private JSONObject loginData(Account account) throws JSONException {
        account.token = UUID.randomUUID().toString().replace("-", "");
        boolean banned = account.banStartDate != null && account.banStartDate.compareTo(LocalDate.now().toString()) <= 0;
        return (banned ? GameServer.fail("the account is banned") : GameServer.ok(null)).put("data", new JSONObject().put("ID", account.uid).put("LOGIN_ACCOUNT", account.loginName)
                .put("GAME_TOKEN", account.token).put("LOGIN_TOKEN", account.token)
                .put("TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000)).put("USER_TYPE", account.userType)
                .put("REMARK", "").put("ACCOUNT_BAN", account.banStartDate == null ? "0" : "1")
                .put("BAN_START_DATE", account.banStartDate == null ? "" : account.banStartDate).put("BAN_REASON", account.banReason)
                .put("IS_BINDING", account.bound ? "1" : "0").put("BINDING_USER", account.bound ? account.loginName : ""));
    }

    private static String hexBase64(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
