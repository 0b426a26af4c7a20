/*
 * Part of the stand-in game server (the game's backend is not rebuilt): the Facebook social centre
 * and share endpoints, over what each player (by login account) did: friends invited, shares made,
 * rewards claimed and gifts sent. The reward programme is this server's own: one reward for 1, 5
 * and 10 invited friends.
 */
package standin.gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialBackend {

    /** What one player did in the social centre. */
    public static class Player {
        public final Set<String> invited = new LinkedHashSet<>();
        /** Per share channel ("FACEBOOK", "LINE"): 1 shared, 2 its reward taken. */
        public final Map<String, Integer> shares = new ConcurrentHashMap<>();
        public final Set<String> claimed = new LinkedHashSet<>();
        public final List<String> giftsSent = new CopyOnWriteArrayList<>();
        public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    }

    private static final int[] INVITE_TARGETS = {1, 5, 10};

    public final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Award shares by token: the post id once the share came back. */
    public final Map<String, String> awardShares = new ConcurrentHashMap<>();
    /** The awards (achievement ids) that shares asked content for: the image uploaded with each. */
    public final Map<String, byte[]> awardImages = new ConcurrentHashMap<>();

    private Player player(GameServer.Request request) {
        return players.computeIfAbsent(request.params.getOrDefault("loginAccount", ""), k -> new Player());
    }

    void install(GameServer server) {
        server.route("social/basic", request -> {
            Player p = player(request);
            return GameServer.ok(new JSONObject().put("FANS_PAGE", "https://www.facebook.example/game")
                    .put("INVITE_TITLE", "Join me").put("INVITE_MESSAGE", "Come and play with me!")
                    .put("NOTICE_TITLE", "How it works").put("NOTICE_MESSAGE", "Invite friends and share to earn rewards.")
                    .put("ACCEPT_TOTAL", p.invited.size()).put("FACEBOOK_SHARE_STATUS", p.shares.getOrDefault("FACEBOOK", 0))
                    .put("LINE_SHARE_STATUS", p.shares.getOrDefault("LINE", 0)));
        });
        server.route("social/initstatus", request -> GameServer.ok(new JSONObject().put("can_receive", 0).put("exist_function", 1)));
        server.route("social/share_content", request -> GameServer.ok(new JSONObject()
                .put("FACEBOOK", content("https://game.example/share/fb")).put("LINE", content("https://game.example/share/line"))));
        server.route("social/reward_list", request -> {
            Player p = player(request);
            JSONArray list = new JSONArray();
            for (int target : INVITE_TARGETS) {
                String id = "invite" + target;
                int state = p.claimed.contains(id) ? 2 : p.invited.size() >= target ? 1 : 0;
                list.put(new JSONObject().put("ID", id).put("NAME", target + " friends reward").put("TARGET", target)
                        .put("REWARD_STATE", state).put("REWARD_STATE_DISPLAY", state == 2 ? "Taken" : state == 1 ? "Take" : "Locked"));
            }
            return GameServer.ok(new JSONObject().put("reward_list", list));
        });
        server.route("social/reward_record", request -> GameServer.ok(new JSONObject().put("record_list", new JSONArray(player(request).records))));
        server.route("social/like", request -> GameServer.ok(new JSONObject()));
        server.route("social/share", request -> {
            String type = request.params.getOrDefault("shareType", "FACEBOOK");
            player(request).shares.merge(type, 1, Math::max);
            return GameServer.ok(new JSONObject().put("shareType", type));
        });
        server.route("social/reward", this::reward);
        server.route("social/invite", request -> {
            player(request).invited.addAll(csv(request.params.get("invitees")));
            return GameServer.ok(new JSONObject());
        });
        server.route("social/getfriendlist", request -> {
            JSONArray friends = new JSONArray();
            for (String id : csv(request.params.get("friendList"))) {
                // COLOR: 3 a gift can be sent, 0 one was sent (1 and 2: one can be received).
                friends.put(new JSONObject().put("SENDER", id).put("COLOR", player(request).giftsSent.contains(id) ? 0 : 3));
            }
            return GameServer.ok(new JSONObject().put("can_receive", 0).put("can_send", 10 - player(request).giftsSent.size()).put("data", friends));
        });
        server.route("social/sendgift", request -> {
            player(request).giftsSent.addAll(csv(request.params.get("list")));
            return GameServer.ok(new JSONObject());
        });
        server.route("social/receivegift", request -> GameServer.fail("no gifts to receive"));
        server.route("ingame/get_share_content", request -> {
            String token = UUID.randomUUID().toString();
            awardShares.put(token, "");
            awardImages.put(request.params.getOrDefault("achievementId", ""), request.body);
            return GameServer.ok(content("https://game.example/award/" + request.params.get("achievementId")).put("TOKEN", token));
        });
        server.route("ingame/get_share_reward", request -> {
            String token = request.params.getOrDefault("token", "");
            if (!"".equals(awardShares.get(token))) {
                return GameServer.fail("unknown or used share");
            }
            awardShares.put(token, request.params.getOrDefault("postId", ""));
            return GameServer.ok(new JSONObject());
        });
    }

    private JSONObject reward(GameServer.Request request) throws JSONException {
        Player p = player(request);
        String id = request.params.getOrDefault("rewardId", "share" + request.params.get("rewardType"));
        if (!p.claimed.add(id)) {
            return GameServer.fail("reward already taken");
        }
        if (id.startsWith("share")) {
            p.shares.put(id.substring(5), 2);
        }
        p.records.add(new JSONObject().put("DATE", LocalDate.now().toString()).put("NAME", id)
                .put("REWARD_TYPE_DISPLAY", "Code").put("STATE_DISPLAY", "SN-" + id.toUpperCase()).put("REWARD_TYPE", "2"));
        return GameServer.ok(new JSONObject().put("rewardType", request.params.getOrDefault("rewardType", "")));
    }

    private static JSONObject content(String link) throws JSONException {
        return new JSONObject().put("TITLE", "Play with me").put("LINK", link).put("THUMB", link + ".png")
                .put("DESCRIPTION", "A game for friends");
    }

    private static List<String> csv(String text) {
        return text == null || text.isEmpty() ? new CopyOnWriteArrayList<String>() : Arrays.asList(text.split(","));
    }
}
