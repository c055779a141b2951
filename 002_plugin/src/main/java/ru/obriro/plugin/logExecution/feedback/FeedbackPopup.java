/*
 * Shows a fixed-size popup where the user picks a star rating and types feedback, then logs both
 * as one application event on submit. show builds a FeedbackPanel, wraps it in a popup that closes
 * on Escape, an outside click or another window opening, and places it at the centre of the parent
 * window. The popup sits in a static field so the panel's submit handler can close it, and each
 * show call overwrites that field. A star listener keeps the score label in step with the
 * selection.
 */
package ru.obriro.plugin.logExecution.feedback;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.SeparatorComponent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;

public class FeedbackPopup {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 240;

    /**
     * Last popup shown; the submit handler cancels whatever this holds when the button is clicked.
     */
    private static JBPopup ourPopup;

    private FeedbackPopup() {
    }

    public static void show(Window parentWindow) {
        FeedbackPanel panel = new FeedbackPanel();

        // The text area is the focus target, so typing goes straight into the feedback field.
        ourPopup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(panel, panel.textArea)
                .setRequestFocus(true)
                .setFocusable(true)
                .setResizable(false)
                .setMovable(false)
                .setModalContext(false)
                .setShowShadow(true)
                .setShowBorder(false)
                .setCancelKeyEnabled(true)
                .setCancelOnClickOutside(true)
                .setCancelOnOtherWindowOpen(true)
                .createPopup();

        // Offsets are relative to the parent: a 1280x800 window gives (640-320, 400-120) = (320,
        // 280) as the popup's top-left, centring the 640x240 box.
        RelativePoint relativePoint = new RelativePoint(parentWindow, new Point(parentWindow.getBounds().width / 2 - WIDTH / 2, parentWindow.getBounds().height / 2 - HEIGHT / 2));
        ourPopup.show(relativePoint);
    }

    public static class FeedbackPanel extends BorderLayoutPanel {

        private final JBTextArea textArea;
        private final StarRater starRater;

        public FeedbackPanel() {

            withPreferredWidth(FeedbackPopup.WIDTH);
            withPreferredHeight(FeedbackPopup.HEIGHT);
            withBackground(UIUtil.getPanelBackground());

            setBorder(JBUI.Borders.empty(8));

            BorderLayoutPanel topPanel = new BorderLayoutPanel();

            topPanel.setOpaque(false);

            final int starsCount = 5;
            final int starsSelected = 0;
            // The label and the stars show the selection, so they read 0 of 5 before any star is
            // chosen.
            int starsHovered = 0;
            // Reads "Rating: 0 of 5" in Russian until the star listener rewrites it.
            final String starsMsg = String.format("Оценка: %d из %d", starsSelected, starsCount);

            starRater = new StarRater(starsCount, starsSelected, starsHovered);

            final Label rangeLabel = new Label();
            rangeLabel.setText(starsMsg);

            topPanel.addToLeft(starRater);
            topPanel.addToRight(rangeLabel);
            topPanel.addToBottom(new SeparatorComponent());

            addToTop(topPanel);

            BorderLayoutPanel centerPanel = new BorderLayoutPanel();

            textArea = new JBTextArea(8, WIDTH);
            textArea.setBackground(UIUtil.getPanelBackground());

            final JBScrollPane sp = new JBScrollPane(textArea, JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            sp.setBorder(JBUI.Borders.empty(8));

            centerPanel.addToTop(sp);

            addToCenter(centerPanel);

            JButton btnSubmit = new JButton("Отправить");
            // Enabled from the start, so feedback can be sent before any star is chosen.
            btnSubmit.setEnabled(true);
            btnSubmit.addActionListener(l -> {
                // The current star selection and the raw text, which may be empty, go into one map
                // with full_proof off; the popup is closed after logging.
                Map<String, Object> obj = new HashMap<>();
                obj.put("full_proof", "off");
                obj.put("rate", starRater.getSelection());
                obj.put("text", textArea.getText());
                LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_FEEDBACK_CREATED, obj);
                ourPopup.cancel();
            });

            BorderLayoutPanel bottomPanel = new BorderLayoutPanel();
            starRater.addStarListener(l -> {
                // Rebuilt on every star event from the rater's current selection.
                rangeLabel.setText(MessageFormat.format("Оценка: {0} из {1}", starRater.getSelection(), starsCount));
                btnSubmit.setEnabled(true);
            });

            bottomPanel.addToRight(btnSubmit);
            addToBottom(bottomPanel);
        }
    }

}
