/*
 * Runnable that writes download progress into the holder's dialog from two numeric strings: the
 * count done and the total. Integer maths makes 512 of 2048 show "25%", "512/2048" and a bar value
 * of 25. It touches views, so it must run on the UI thread.
 */
package app.webview;

public class ProgressUpdateTask implements Runnable {

    public final DownloadProgressHolder owner;
    public final String[] counts;

    public ProgressUpdateTask(DownloadProgressHolder holder, String[] values) {
        owner = holder;
        counts = values;
    }

    @Override
    public void run() {
        owner.dialog.percentText.setText("" + ((Integer.parseInt(counts[0]) * 100) / Integer.parseInt(counts[1])) + '%');
        owner.dialog.sizeText.setText((Integer.parseInt(counts[0])) + "/" + Integer.parseInt((counts[1])));
        owner.dialog.progressBar.setProgress(((Integer.parseInt(counts[0]) * 100) / Integer.parseInt(counts[1])));
    }
}
