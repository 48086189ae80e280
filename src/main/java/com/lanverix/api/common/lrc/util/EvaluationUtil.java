package com.lanverix.api.common.lrc.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EvaluationUtil {

    private static final String evalFileName = "LR-Eval";
    private static final long evalPeriod = 30L * 24 * 60 * 60 * 1000; // 30 days

    /**
     * The evaluation starts at the first check, whose time in milliseconds is kept in a file in
     * the working directory. It has expired once more than 30 days have passed since then. A
     * file that cannot be written or read counts as expired.
     */
    public static boolean isEvalExpired() {
        Path evalFile = Paths.get(evalFileName);
        try {
            if (!Files.exists(evalFile))
                Files.writeString(evalFile, String.valueOf(System.currentTimeMillis()));
            long evalStart = Long.parseLong(Files.readString(evalFile).trim());
            return System.currentTimeMillis() - evalStart > evalPeriod;
        } catch (IOException | NumberFormatException e) {
            return true;
        }
    }

}
