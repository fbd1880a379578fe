/*
 * Tests the Swing window that Main.main opens by acting as a user would. Each test starts a new
 * window, finds components by their type and text across the showing windows, and clicks buttons
 * on the event thread. It then answers the dialogs those clicks open and checks the results: the
 * listed text, the stored preference, the files written and the processes started. The helpers
 * poll with short sleeps, because windows and dialogs appear after the clicks that open them.
 * After each test, every window is disposed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the window that Main.main opens, with stubs/ first on the PATH (see pom.xml). */
class MainTest {

    /**
     * Set in start and read by the tests for its text area, path field and icon.
     */
    private JFrame frame;

    @BeforeEach
    void start() throws Exception {
        Main.main(new String[0]);
        // find polls, so the frame may appear after main has returned.
        frame = find(JFrame.class, null);
    }

    @AfterEach
    void close() throws Exception {
        // Runs on the event thread and waits until it is done, so leftover windows cannot be found
        // by the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    @Test
    void startListsTheDriversWithTheIcon() throws Exception {
        // drivers() reads the driver folders under /sys/bus, and the text area must name the first
        // one followed by a space.
        String driver = drivers().get(0).getFileName().toString();
        assertTrue(search(frame, JTextArea.class, null).getText().contains(driver + " "));
        // COMPLETE means the frame's icon image actually loaded.
        assertEquals(MediaTracker.COMPLETE, new ImageIcon(frame.getIconImage()).getImageLoadStatus());
    }

    @Test
    void folderButtonFillsThePathAndStoresItsParentOrTheRoot(@TempDir Path x) throws Exception {
        File y = Files.createDirectory(x.resolve("Y")).toFile();
        File root = File.listRoots()[0];
        // Each pair holds the chosen folder and the value expected in the preferences: choosing
        // x/Y stores its parent x, while a filesystem root has no parent and is stored as itself.
        for (File[] chosenAndStored : new File[][] {{y, x.toFile()}, {root, root}}) {
            click("\uD83D\uDCC2");
            answer(JFileChooser.class, null, chooser -> {
                chooser.setSelectedFile(chosenAndStored[0]);
                chooser.approveSelection();
            });
            assertEquals(chosenAndStored[0].getPath(), search(frame, JTextField.class, null).getText());
            // The folder is stored in the "Main" user preference node under the key "save".
            assertEquals(chosenAndStored[1].getPath(), Preferences.userRoot().node("Main").get("save", null));
        }
    }

    @Test
    void saveTxtWritesTheListOrCancels(@TempDir Path x) throws Exception {
        click("Salvar em .txt");
        answer(JFileChooser.class, null, chooser -> {
            // The chosen name has no extension, yet the file is expected at lista.txt, so ".txt"
            // must be added when saving.
            chooser.setSelectedFile(x.resolve("lista").toFile());
            chooser.approveSelection();
        });
        // press(null) clicks the only button of the message dialog.
        assertEquals("Salvo", press(null));
        assertEquals(search(frame, JTextArea.class, null).getText(), Files.readString(x.resolve("lista.txt")));

        click("Salvar em .txt");
        answer(JFileChooser.class, null, JFileChooser::cancelSelection);
        assertEquals("Cancelado", press(null));
    }

    @Test
    void saveAllChecksThePathThenExportsEveryDriver(@TempDir Path x) throws Exception {
        JTextField path = search(frame, JTextField.class, null);
        click("Salvar Tudo");
        assertEquals("Nenhum caminho foi selecionado", press(null));

        SwingUtilities.invokeAndWait(() -> path.setText(x.resolve("a b").toString()));
        click("Salvar Tudo");
        // The expected message ends in a space, and assertEquals compares it exactly.
        assertEquals("Não selecione pastas com espaços no nome ", press(null));

        SwingUtilities.invokeAndWait(() -> path.setText(x.toString()));
        click("Salvar Tudo");
        assertEquals("Rodar programa?", press("Sim"));
        assertEquals("Aguarde o Console Terminar", press(null));
        int expected = drivers().size();
        // The export runs in the background, so this polls up to 200 × 100 ms = 20 s until the
        // folder holds one entry for each driver.
        for (int i = 0; i < 200 && x.toFile().list().length < expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, x.toFile().list().length);

        click("Salvar Tudo");
        // Answering "Não" to the same question leads to the "Cancelado" message instead.
        assertEquals("Rodar programa?", press("Não"));
        assertEquals("Cancelado", press(null));
    }

    @Test
    void configurarDriversOpensDeviceManager() throws Exception {
        assertConsoleStarts("Configurar Drivers", "stubs/devmgmt");
    }

    @Test
    void abrirListaNoConsoleOpensAConsoleThatStays() throws Exception {
        assertConsoleStarts("Abrir lista no Console", "stubs/cmd.exe /k driverquery");
    }

    @Test
    void aboutOpensTheModalDialog() throws Exception {
        JLabel about = find(JLabel.class, "About");
        // invokeLater, because the modal dialog blocks the event handler until it closes.
        SwingUtilities.invokeLater(() -> about.dispatchEvent(
                new MouseEvent(about, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        // The label is found while its dialog is showing, and then its window is disposed to close
        // it.
        JLabel version = answer(JLabel.class, "Version: 1.0", label -> SwingUtilities.getWindowAncestor(label).dispose());
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(version);
        assertEquals("About", dialog.getTitle());
        assertTrue(dialog.isModal());
        assertEquals(40, search(dialog, JLabel.class, null).getIcon().getIconWidth());
    }

    /** Picks ITEM from "+ Opções", waits for a process whose command line holds COMMAND, and ends it. */
    private void assertConsoleStarts(String item, String command) throws Exception {
        JButton opcoes = find(JButton.class, "+ Opções");
        // The menu opens on a mouse press. invokeAndWait lets the press be handled before click
        // searches for the item.
        SwingUtilities.invokeAndWait(() -> opcoes.dispatchEvent(
                new MouseEvent(opcoes, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        click(item);
        List<ProcessHandle> started = new ArrayList<>();
        // Polls up to 100 × 100 ms = 10 s and stops at the first sweep that finds a match; a
        // process with no visible command line counts as "".
        for (int i = 0; i < 100 && started.isEmpty(); i++) {
            Thread.sleep(100);
            ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(command)).forEach(started::add);
        }
        // The processes are ended before the assertion, so they do not outlive a failing test.
        started.forEach(ProcessHandle::destroy);
        assertFalse(started.isEmpty(), "no process runs " + command);
    }

    private static List<Path> drivers() throws IOException {
        try (Stream<Path> paths = Files.walk(Path.of("/sys/bus"), 3)) {
            // With depth 3, /sys/bus/pci/drivers/ahci splits into [sys, bus, pci, drivers, ahci],
            // giving 5 names with "drivers" at index 3; shallower paths and other folders are
            // filtered out.
            return paths.filter(p -> p.getNameCount() == 5 && p.getName(3).toString().equals("drivers")).collect(Collectors.toList());
        }
    }

    private static void click(String text) throws InterruptedException {
        AbstractButton button = find(AbstractButton.class, text);
        // invokeLater, not invokeAndWait, because the click may open a modal dialog that would
        // block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses the button BUTTON (the only one when null) of the message dialog showing, and gives its message. */
    private static String press(String button) throws Exception {
        // getMessage returns an Object, so String.valueOf turns it into text.
        return String.valueOf(answer(JOptionPane.class, null, pane -> search(pane, JButton.class, button).doClick()).getMessage());
    }

    /** Waits for a dialog showing the component, answers it on the event thread and waits until it has closed. */
    private static <T extends Component> T answer(Class<T> type, String text, Consumer<T> action) throws Exception {
        T shown = find(type, text);
        SwingUtilities.invokeLater(() -> action.accept(shown));
        // Waits up to 10 s for the component to stop showing. The empty invokeAndWait then lets
        // pending events run, so the caller sees the state after the dialog has closed.
        for (int i = 0; i < 100 && shown.isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        return shown;
    }

    /** Waits up to ten seconds for a showing component of this type with this text (any text when null). */
    private static <T extends Component> T find(Class<T> type, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                // Hidden and disposed windows are skipped, so old dialogs do not match.
                T found = window.isShowing() ? search(window, type, text) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        // Reached after 100 polls of 100 ms each.
        throw new AssertionError("no " + type.getSimpleName() + " " + text + " is showing");
    }

    private static <T extends Component> T search(Component component, Class<T> type, String text) {
        // Only buttons and labels have text to compare; any other component matches only when text
        // is null.
        String own = component instanceof AbstractButton ? ((AbstractButton) component).getText()
                : component instanceof JLabel ? ((JLabel) component).getText() : null;
        // Depth-first search that checks a parent before its children and returns the first match
        // in component order.
        if (type.isInstance(component) && (text == null || text.equals(own))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = search(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
