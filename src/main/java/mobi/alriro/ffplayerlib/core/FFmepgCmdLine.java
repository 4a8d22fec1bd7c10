/*
 * Starts the ffmpeg executable that JavaCPP's Loader extracts, passes the caller's arguments,
 * shares this process's standard streams, and waits for the exit code.
 */
package mobi.alriro.ffplayerlib.core;

import org.bytedeco.javacpp.Loader;

/**
 * Runs the ffmpeg program carried by the ffmpeg jar; argv[0] ("ffmpeg") is replaced by its path.
 */
public class FFmepgCmdLine {

    /**
     * Blocks until the program ends and returns its exit code, or -1 when it could not run.
     */
    public static int run(String[] argv) {
        try {
            // Cloned so the caller's array keeps "ffmpeg" in slot 0.
            String[] cmd = argv.clone();
            cmd[0] = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            return new ProcessBuilder(cmd).inheritIO().start().waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
