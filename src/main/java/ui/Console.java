package ui;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

/**
 * An output stream that appends each line written to it to a text area, on the JavaFX thread.
 */
public class Console extends OutputStream {
    private final TextArea textArea;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public Console(TextArea textArea) {
        this.textArea = textArea;
    }

    @Override
    public synchronized void write(int b) {
        line.write(b);
        if (b == '\n') {
            flush();
        }
    }

    @Override
    public synchronized void flush() {
        if (line.size() == 0) {
            return;
        }
        final String text = line.toString(StandardCharsets.UTF_8);
        line.reset();
        Platform.runLater(() -> textArea.appendText(text));
    }
}
