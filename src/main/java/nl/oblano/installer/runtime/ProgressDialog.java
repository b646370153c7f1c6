/*
 * Shows a progress label and bar, plus a cancel button that is visible only while cancel listeners
 * are registered. Work reports its progress through the listener from getProgressListener. That
 * listener runs every update on the event dispatch thread and hides the dialog when the work is
 * ready or fails. Hiding is delayed by a one-shot Swing timer, so the dialog stays up for at least
 * MINIMUM_TIME after it was shown. The visible flag records the last requested state, so the
 * hierarchy listener can re-hide the dialog if it becomes showing after a hide was requested.
 */
package nl.oblano.installer.runtime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import nl.oblano.text.Text;
import nl.oblano.util.CancelListener;
import nl.oblano.util.CancelProducer;
import nl.oblano.util.ProgressListener;

/**
 * Class that displays a progress dialog.
 *
 */

public final class ProgressDialog extends BaseDialog {

    // Once shown, the dialog stays visible for at least
    // this minimum time (in milliseconds).
    private static final long MINIMUM_TIME = 1000L;

    private JLabel progressLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;

    /**
     * Created on the first call to getProgressListener and reused afterwards.
     */
    private ProgressHandler progressHandler;
    /**
     * Created when the first listener is added; the cancel button only becomes visible after that,
     * so a button press always finds it set.
     */
    private CancelProducer cancelProducer;

    /**
     * One-shot timer for a delayed hide, created lazily and reused with a new delay each time.
     */
    private Timer hideTimer;
    /**
     * Time of the last show, used to work out how long a hide must wait.
     */
    private long startTime;
    /**
     * The state last requested through setVisible, which can differ from isShowing while a delayed
     * hide is pending.
     */
    private boolean visible;

    /**
     * Creates a new <tt>ProgressDialog</tt> with a default message.
     * @param owner the owner window.
     */
    public ProgressDialog(final Window owner) {

        this(owner, Text.get("Msg|Busy"));

    }

    /**
     * Creates a new <tt>ProgressDialog</tt> with a given progress message.
     * @param owner the owner window.
     * @param progressText the progress message.
     */
    public ProgressDialog(final Window owner, final String progressText) {

        super(owner);

        setResizable(false);

        progressLabel = new JLabel(progressText);

        progressBar = new JProgressBar();
        // Width is fixed at 400; height is kept from the bar's default preferred size.
        progressBar.setPreferredSize(new Dimension(400, progressBar.getPreferredSize().height));

        cancelButton = new JButton(Text.get("Button|Cancel"));
        cancelButton.addActionListener(new ButtonHandler());
        // Stays hidden until a cancel listener is added.
        cancelButton.setVisible(false);

        final JPanel dataPanel = new JPanel(new MigLayout("insets 10, gapx 15!, gapy 8!, flowy"));
        dataPanel.add(progressLabel, "growx, pushx");
        dataPanel.add(progressBar, "growx, pushx");

        final DialogButtonPanel buttonPanel = new DialogButtonPanel(cancelButton);

        add(dataPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Watches for the moment the dialog actually becomes showing; see HierarchyHandler.
        addHierarchyListener(new HierarchyHandler());

    }

    @Override
    public void setVisible(final boolean show) {

        visible = show;

        if ( show ) {

            if ( hideTimer != null && hideTimer.isRunning() ) {
                // A pending delayed hide from an earlier close is cancelled and carried out at
                // once, so the timer can't hide the newly shown dialog.
                hideNow(true);
            }

            pack();

            startTime = System.currentTimeMillis();
            // The bar animates until start supplies a real range.
            progressBar.setIndeterminate(true);
            super.setVisible(true);

        } else {

            // For example, a hide 300 ms after showing gives a remainingTime of 700, and the timer
            // hides the dialog 700 ms later. At 1000 ms or more, or when the dialog isn't showing,
            // it hides at once.
            final long remainingTime = MINIMUM_TIME - (System.currentTimeMillis() - startTime);
            if (remainingTime > 0 && isShowing()  ) {

                if ( hideTimer == null ) {
                    hideTimer = new Timer(0, new HideTimerHandler());
                    // Non-repeating, so it fires only once per scheduled hide.
                    hideTimer.setRepeats(false);
                }

                hideTimer.setInitialDelay((int)remainingTime);
                // restart reschedules with the new delay even if a hide was already pending.
                hideTimer.restart();

            } else {
                hideNow(false);
            }

        }

    }

    private void hideNow(final boolean stop) {
        if ( stop ) {
            // Stopping is needed only when a pending timer is cancelled; the timer's own callback
            // passes false.
            hideTimer.stop();
        }
        // Turning indeterminate off stops the bar's animation while the dialog is hidden.
        progressBar.setIndeterminate(false);
        super.setVisible(false);
    }

    /**
     * Returns a progress listener for this dialog.
     * @return a progress listener.
     */
    public ProgressListener getProgressListener() {

        if ( progressHandler == null ) {
            progressHandler = new ProgressHandler();
        }

        return progressHandler;

    }

    /**
     * Adds a cancel listener to this dialog.
     * @param listener the cancel listener to add.
     */
    public void addCancelListener(final CancelListener listener) {

        if ( listener == null) {
            return;
        }

        if ( cancelProducer == null ) {
            cancelProducer = new CancelProducer();
        }

        // Checked before adding, so the button is made visible only for the first listener.
        if ( !cancelProducer.hasCancelListener() ) {
            cancelButton.setVisible(true);
            invalidate();
            repaint();
        }

        cancelProducer.addCancelListener(listener);

    }

    /**
     * Removes a cancel listener from this dialog.
     * @param listener the cancel listener to remove.
     */
    public void removeCancelListener(final CancelListener listener) {

        if ( listener != null && cancelProducer != null ) {

            cancelProducer.removeCancelListener(listener);

            // The button disappears once the last listener is removed.
            if ( !cancelProducer.hasCancelListener() ) {
                cancelButton.setVisible(false);
                invalidate();
                repaint();
            }

        }

    }

    /**
     * Sets the progress text.
     * @param text the new progress text.
     */
    public void setProgressText(final String text) {
        progressLabel.setText(text);
        invalidate();
        repaint();
    }

    private class ProgressHandler implements ProgressListener {

        @Override
        public void start(final int minimumValue, final int maximumValue) {

            invokeAndWait(()->{
                // Equal bounds mean the total is unknown. For example, start(0, 0) gives an
                // animated bar, while start(0, 50) gives a determinate bar at 0.
                final boolean indeterminate = minimumValue == maximumValue;
                progressBar.setIndeterminate(indeterminate);
                progressBar.setMinimum(minimumValue);
                progressBar.setMaximum(maximumValue);
                progressBar.setValue(minimumValue);
            });

        }

        @Override
        public void progress(final int value, final Object additionalInfo) {

            invokeAndWait(()->{
                progressBar.setValue(value);
                // A non-null info object replaces the label text through toString; null keeps the
                // current text.
                if ( additionalInfo != null) {
                    progressLabel.setText(additionalInfo.toString());
                }
            });

        }

        @Override
        public void done(final int value, final Object additionalInfo) {
            // Do nothing.
        }

        @Override
        public void ready() {

            invokeAndWait(()->{
                // Filled to the maximum before the possibly delayed hide, so the bar ends full.
                progressBar.setValue(progressBar.getMaximum());
                setVisible(false);
            });

        }

        @Override
        public void failed(final Throwable cause) {

            invokeAndWait(()-> setVisible(false));

        }

        private void invokeAndWait(final Runnable runnable) {

            // Runs inline on the event dispatch thread, because EventQueue.invokeAndWait throws an
            // Error when called from it; from any other thread the call blocks until the update is
            // done.
            if ( EventQueue.isDispatchThread() ) {
                runnable.run();
            } else {
                try {
                    // An interruption or an exception thrown by the runnable is discarded, so the
                    // reporting thread carries on.
                    EventQueue.invokeAndWait(runnable);
                } catch (final Exception ignored) {
                }
            }

        }

    }

    private class ButtonHandler implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Notifies the registered cancel listeners; the dialog itself is not hidden here.
            cancelProducer.fireCancel();

        }

    }

    private class HideTimerHandler implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The one-shot timer has already fired, so it doesn't need stopping.
            hideNow(false);
        }

    }

    private class HierarchyHandler implements HierarchyListener {

        @Override
        public void hierarchyChanged(final HierarchyEvent e) {
            if ( (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 ) {
                if ( isShowing() && !visible ) {
                    // If the dialog becomes showing while the last request was to hide, it is
                    // hidden at once through the superclass, skipping the minimum-time delay.
                    ProgressDialog.super.setVisible(false);
                }
            }
        }

    }

}
