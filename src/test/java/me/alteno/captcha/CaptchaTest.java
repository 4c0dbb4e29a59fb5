/*
 * Drives the plugin through a StandInServer rooted in a fresh temporary plugins folder, feeding it
 * script lines such as join, chat, move, break and wait and matching the text it prints. Every
 * test shares one byte buffer for output. run clears that buffer before each script, so only the
 * startup banner is seen by a test that never calls run. configure sets the number and tryings
 * values in the copied config to 1 and must run before a script, since the plugin caches its
 * config until reloadConfig.
 */
package me.alteno.captcha;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import java.io.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import standin.StandInServer;

public class CaptchaTest {
    /**
     * The IP is what the server's ban map is keyed by, so once that address is banned, replaying
     * this line prints a refusal instead of joining Al.
     */
    private static final String JOIN = "join Al 127.0.0.2";
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    private Path config;

    @Before
    public void start() throws Exception {
        // Building the server enables the plugin, which copies the default config into the
        // plugin's folder and logs its banner before any test body runs.
        server = new StandInServer(plugins.getRoot(), new PrintStream(output, true, UTF_8));
        config = plugins.getRoot().toPath().resolve("Captcha/config.yml");
    }

    /** The sum is 2, and a second failure bans. */
    private void configure() throws Exception {
        // The regex turns any line such as "tryings: 3" into "tryings: 1"; without the reload the
        // plugin would go on reading its cached values.
        Files.writeString(config, Files.readString(config).replaceAll("(number|tryings): \\d+", "$1: 1"));
        Main.plugin.reloadConfig();
    }

    private String run(String... lines) throws Exception {
        // Clearing first keeps earlier output, including the startup banner, out of the returned
        // text.
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(UTF_8);
    }

    @Test
    public void startLogsTheBannerAndCopiesTheConfig() throws Exception {
        assertTrue(output.toString(UTF_8).contains("Captcha Enabled!") && Files.exists(config));
    }

    @Test
    public void joinBlindsAndAsksForTheSum() throws Exception {
        configure();
        // The match needs exactly two lines: the blindness effect, then a prompt that mentions 1 +
        // 1.
        assertTrue(run(JOIN).matches("Al gets BLINDNESS\n.*sum of 1 \\+ 1.*\n"));
    }

    @Test
    public void timeoutKicksThenBansButSparesTheVerified() throws Exception {
        configure();
        // Each "wait 60" advances 1200 ticks. Bo answered in time, so only Al is kicked, then
        // banned on the second timeout, and the last join is refused.
        String out = run(JOIN, "join Bo 127.0.0.3", "chat Bo 2", "wait 60", JOIN, "wait 60", JOIN);
        assertTrue(out.matches("(?s).*took too long.*Too many failed.*Al is refused.*") && !out.contains("Bo is kicked"));
    }

    @Test
    public void unverifiedPlayerIsHeldAndCannotBreakBlocks() throws Exception {
        configure();
        String out = run(JOIN, "move Al", "break Al", "chat Al 2", "move Al", "break Al");
        assertTrue(out.matches("(?s).*Al is sent back[^\n]*\nAl cannot break.*Al loses BLINDNESS\nAl breaks a block\n"));
    }

    @Test
    public void answerKicksBansOrFrees() throws Exception {
        configure();
        // Al is made op before answering, yet both "/cr x" and the reply "1/1" draw a message
        // ending in "first.", and none of Al's chat may be echoed as said.
        String out = run(JOIN, "op Al", "chat Al /cr x", "chat Al 1/1", JOIN, "chat Al 3", JOIN, "join Bo 127.0.0.3", "chat Bo 2", "chat Bo hi");
        assertTrue(out.matches("(?s).*first.\n.*first.*Wrong answer.*with 1 tryings.*Too many failed.*Al is refused.*Welcome, Bo!\nBo loses BLINDNESS\nBo says hi\n") && !out.contains("Al says"));
    }

    @Test
    public void disabledCaptchaChecksNothing() throws Exception {
        // The whole file is replaced, so enable is the only key left.
        Files.writeString(config, "enable: false");
        Main.plugin.reloadConfig();
        assertTrue(run(JOIN, "move Al", "break Al").equals("Al breaks a block\n"));
    }

    @Test
    public void reloadRereadsTheConfigForOpsOnly() throws Exception {
        configure();
        // Al ends up verified and op, while Bo stays unverified.
        run(JOIN, "chat Al 2", "join Bo 127.0.0.3", "op Al");
        Files.writeString(config, "enable: false");
        // Once the reload is done, the disabled config applies, so the unverified Bo can break a
        // block.
        assertTrue(run("chat Al /cr reload", "break Bo").matches("[^\n]*Config reloaded!\nBo breaks a block\n"));
        String out = run("chat Bo /cr reload", "chat Al /cr x", "cr reload");
        // Bo, who is not op, is refused, Al's unknown subcommand prints the usage, and a reload
        // typed at the console gets a usage line rather than "Config reloaded!".
        assertTrue(out.matches("[^\n]*do not have the permission[^\n]*\n[^\n]*Usage -/cr reload\nconsole: Usage: /cr reload\n"));
    }
}
