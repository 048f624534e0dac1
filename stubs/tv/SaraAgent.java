// Stand-in for the Sara TV app's agent on the TV, port 47800: presence, the app list with icons,
// opening an app, the start screen (pinned apps, background). Part of the TV stand-in program.
// Every connection starts with the int 1396789825 and a command int (DataOutputStream format).
package tv;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class SaraAgent {
    static final int MAGIC = 1396789825;
    static final int PRESENCE = 2;
    /** Opens an app: UTF package name in, int 1 (opened) or 0 (not installed) out. */
    static final int OPEN_APP = 3;
    static final int APP_LIST = 5;
    static final int START_STATUS = 7;
    static final int SAVE_PINS = 8;
    static final int BACKGROUND = 9;

    /** The apps installed on the TV: package to label, in launcher order. */
    private final Map<String, String> apps = new LinkedHashMap<>();
    private final Map<String, byte[]> icons = new LinkedHashMap<>();
    volatile List<String> pins = new ArrayList<>(List.of("com.google.android.youtube.tv", "com.netflix.ninja"));
    /** Null while the start screen shows the default background. */
    volatile byte[] background;
    volatile String foreground = "com.google.android.apps.tv.launcherx";
    final List<String> present = new ArrayList<>();

    SaraAgent() {
        // In this stub the installed apps are a fixed list of eight, and each icon is a generated
        // letter tile. An agent on a real TV would instead report the apps that are actually
        // installed, with their own icons.
        String[][] installed = {
            {"com.google.android.apps.tv.launcherx", "Google TV", "#4285F4"},
            {"online.zenberix.tv", "Sara TV", "#C74B7B"},
            {"com.google.android.youtube.tv", "YouTube", "#FF0000"},
            {"com.google.android.youtube.tvkids", "YouTube Kids", "#FF4E45"},
            {"com.netflix.ninja", "Netflix", "#E50914"},
            {"com.disney.disneyplus", "Disney+", "#113CCF"},
            {"com.spotify.tv.android", "Spotify", "#1DB954"},
            {"com.android.tv.settings", "Instellingen", "#5F6368"},
        };
        for (String[] app : installed) {
            apps.put(app[0], app[1]);
            icons.put(app[0], icon(app[1], Color.decode(app[2])));
        }
    }

    void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, TvStandIn.HOST);
        TvStandIn.daemon("tv-agent", () -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    TvStandIn.daemon("tv-agent-conn", () -> serve(socket));
                } catch (IOException e) {
                    TvStandIn.log("agent", "accept failed: " + e.getMessage());
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            int magic = in.readInt();
            if (magic != MAGIC) {
                TvStandIn.log("agent", "connection without the Sara header (" + magic + "), closed");
                return;
            }
            int command = in.readInt();
            switch (command) {
                case PRESENCE -> presence(in, out);
                case OPEN_APP -> {
                    String pkg = in.readUTF();
                    boolean known = apps.containsKey(pkg);
                    if (known) {
                        // Opening an app here only records its package as the foreground, which
                        // only the status output reads. No app is started, unlike on a TV, where
                        // opening a package launches that app.
                        foreground = pkg;
                        TvStandIn.log("agent", "OPEN " + apps.get(pkg) + " (" + pkg + "): now in front");
                    } else {
                        TvStandIn.log("agent", "OPEN " + pkg + ": not installed");
                    }
                    out.writeInt(known ? 1 : 0);
                }
                case APP_LIST -> {
                    out.writeInt(apps.size());
                    for (Map.Entry<String, String> app : apps.entrySet()) {
                        byte[] png = icons.get(app.getKey());
                        out.writeUTF(app.getKey());
                        out.writeUTF(app.getValue());
                        out.writeInt(png.length);
                        out.write(png);
                    }
                    TvStandIn.log("agent", "app list sent: " + apps.size() + " apps with PNG icons");
                }
                case START_STATUS -> {
                    out.writeUTF(String.join(",", pins));
                    out.writeBoolean(background != null);
                    TvStandIn.log("agent", "start status sent: pins " + pins + ", own background " + (background != null));
                }
                case SAVE_PINS -> {
                    String joined = in.readUTF();
                    List<String> next = new ArrayList<>();
                    for (String p : joined.split(",")) {
                        if (!p.isBlank()) {
                            next.add(p.trim());
                        }
                    }
                    pins = next;
                    TvStandIn.log("agent", "PINS saved: " + next);
                    out.writeInt(1);
                }
                case BACKGROUND -> {
                    int size = in.readInt();
                    byte[] data = new byte[size];
                    in.readFully(data);
                    background = size == 0 ? null : data;
                    TvStandIn.log("agent", size == 0 ? "BACKGROUND back to the default"
                        : "BACKGROUND saved: " + size + " bytes, " + imageKind(data));
                    out.writeInt(1);
                }
                default -> TvStandIn.log("agent", "unknown command " + command + ", closed");
            }
            out.flush();
        } catch (IOException e) {
            TvStandIn.log("agent", "connection ended: " + e);
        }
    }

    /** The app's device name, an int reply, then one keep-alive byte now and then until it goes. */
    private void presence(DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF();
        synchronized (present) {
            present.add(name);
        }
        TvStandIn.log("agent", "PRESENCE: \"" + name + "\" is connected");
        out.writeInt(1);
        out.flush();
        int keepAlives = 0;
        try {
            while (in.read() >= 0) {
                keepAlives++;
                TvStandIn.log("agent", "keep-alive " + keepAlives + " from \"" + name + "\"");
            }
        } finally {
            synchronized (present) {
                present.remove(name);
            }
            TvStandIn.log("agent", "PRESENCE: \"" + name + "\" is gone after " + keepAlives + " keep-alive(s)");
        }
    }

    void printStatus() {
        synchronized (present) {
            TvStandIn.log("agent", "in front: " + foreground + "; pins " + pins + "; background "
                + (background == null ? "default" : background.length + " bytes") + "; present " + present);
        }
    }

    private static String imageKind(byte[] data) {
        if (data.length > 2 && (data[0] & 255) == 0xFF && (data[1] & 255) == 0xD8) {
            return "JPEG";
        }
        if (data.length > 4 && Arrays.equals(Arrays.copyOf(data, 4), new byte[]{(byte) 0x89, 'P', 'N', 'G'})) {
            return "PNG";
        }
        return "not JPEG or PNG";
    }

    /** A 96x96 PNG: a coloured tile with the label's first letter. */
    private static byte[] icon(String label, Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 52));
        String letter = label.substring(0, 1);
        int w = g.getFontMetrics().stringWidth(letter);
        g.drawString(letter, (96 - w) / 2, 66);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
