/* Badges: the rules BadgeClient rests on, driven tick by tick against the badge API stand-in,
 * without the game: which prefixes are sent, which ids of the reply count, the pacing and the
 * back-off. Time passes by moving its last and next request times back. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.servers.BadgeServer;

class BadgeRulesTest {
    static final UUID ME = id("ddddd"), A = id("aaaaa"), A2 = UUID.fromString("aaaaa999-0000-4000-8000-000000000009"),
            B = id("bbbbb"), C = id("ccccc"), V3 = UUID.fromString("eeeee000-0000-3000-8000-000000000000");
    static final List<String> ACCOUNTS = List.of(ME + "", A + "", A2 + "", C + "", V3 + "", "aaaaa-77");
    static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();
    static BadgeServer server;

    static {
        try {
            server = BadgeServer.start(0, 5, ACCOUNTS);
            Path config = Files.createTempFile("companion", ".json");
            Files.writeString(config, "{\"badge\":{\"api\":\"http://127.0.0.1:" + server.port() + "/\"}}");
            System.setProperty("telmelin.companion", config.toString());
            System.setErr(new PrintStream(ERR, true));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    void sendsOthersDistinctV4PrefixesAndBadgesTheReplysFullIds() throws Exception {
        age(900_000);
        assertTrue(tick(B, A2, ME, V3, A, null));
        assertEquals(List.of("aaaaa", "bbbbb"), server.lastPrefixes());
        assertTrue(BadgeClient.has(A) && BadgeClient.has(A2) && BadgeClient.has(ME));
        assertFalse(BadgeClient.has(B) || BadgeClient.has(V3) || BadgeClient.has(null));

        List<UUID> many = new ArrayList<>();
        for (long i = 1; i <= 400; i++) many.add(new UUID(i << 44 | 0x4000, Long.MIN_VALUE));
        age(900_000);
        assertTrue(tick(many.toArray(new UUID[0])));
        assertEquals(300, server.lastPrefixes().size());
        assertEquals("00001", server.lastPrefixes().get(0));
    }

    @Test
    void newPlayersAreAskedAfterTenSecondsTheReplySetsThePaceAndFailuresBackOff() throws Exception {
        age(900_000);
        assertTrue(tick(A));
        age(9_000);
        assertFalse(tick(A, C));
        age(1_000);
        assertTrue(tick(A, C));
        assertTrue(BadgeClient.has(C));
        age(29_000);                      // "every": 5 in the reply counts as 30 s
        assertFalse(tick(A, C));
        age(1_000);
        assertTrue(tick(A, C));

        int port = server.port();
        server.stop();
        age(30_000);
        assertTrue(tick(A, C));           // fails, then waits 120 s
        age(119_000);                     // a new player does not shorten the back-off
        assertFalse(tick(A, C, B));
        age(1_000);
        assertTrue(tick(A, C, B));        // fails again, logged once only
        assertTrue(BadgeClient.has(C) && BadgeClient.has(ME));
        server = BadgeServer.start(port, 9999, ACCOUNTS);
        age(120_000);
        assertTrue(tick(A, C, B));
        assertEquals(1, server.requests());
        assertEquals(600_000, get("every"));
        assertEquals(1, ERR.toString().split("\\[Telmelin\\] API du badge injoignable", -1).length - 1, ERR::toString);
    }

    static UUID id(String prefix) {
        return UUID.fromString(prefix + "000-0000-4000-8000-00000000000" + prefix.charAt(0));
    }

    /** One tick of BadgeClient, waiting for the request it started; true if it started one. */
    static boolean tick(UUID... online) throws Exception {
        Object before = get("lastAt");
        BadgeClient.tick(ME, java.util.Arrays.asList(online));
        while ((boolean) get("busy")) Thread.sleep(5);
        return !before.equals(get("lastAt"));
    }

    /** Lets this much time pass for BadgeClient's timing. */
    static void age(long millis) throws Exception {
        for (String name : new String[] {"lastAt", "nextAt"}) field(name).setLong(null, (long) get(name) - millis);
    }

    static Object get(String name) throws Exception { return field(name).get(null); }

    static Field field(String name) throws Exception {
        Field f = BadgeClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
