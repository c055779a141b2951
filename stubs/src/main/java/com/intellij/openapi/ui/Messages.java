// Stand-in for the IDE platform's Messages: real option-pane dialogs; a test can set the answer instead.
package com.intellij.openapi.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class Messages {
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;
    /** Host side: when set, no dialog is shown and this is the answer. */
    public static volatile Integer testAnswer;
    /** Host side: "title: message" of every dialog asked for. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private Messages() {
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static void showInfoMessage(String message, String title) {
        show(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorDialog(String message, String title) {
        show(message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        // The icon argument is ignored, so the option pane's question icon is always shown; the
        // platform shows the icon passed in.
        return show(message, title, JOptionPane.QUESTION_MESSAGE, "Yes", "No");
    }

    public static int showYesNoCancelDialog(String message, String title, String yes, String no, String cancel, Icon icon) {
        return show(message, title, JOptionPane.QUESTION_MESSAGE, yes, no, cancel);
    }

    /** Closing the dialog picks the last option. */
    private static int show(String message, String title, int type, String... options) {
        // Every dialog is also printed to standard output, which the platform's dialogs do not do.
        System.out.println(title + ": " + message);
        shown.add(title + ": " + message);
        if (testAnswer != null) {
            return testAnswer;
        }
        if (options.length == 0) {
            JOptionPane.showMessageDialog(null, message, title, type);
            return YES;
        }
        int answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, type, null, options, options[0]);
        return answer < 0 ? options.length - 1 : answer;
    }
}
