/*
 * Builds a single fixed-layout Swing window that lists the Windows drivers reported by driverquery
 * and offers ways to keep them. At startup main fills a text area with that command's output. It
 * then wires buttons that save the text to a .txt file, run dism to export the drivers into a
 * chosen folder, and open extra consoles. The folder and save buttons share a Preferences entry
 * under the key save, which remembers a folder so later dialogs start there. The frame is shown
 * only after the list is loaded and every listener is attached.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class Main {

    public static void main(String[] args) throws IOException {
        try {
            // If the system look and feel cannot be set, the exception is only printed and Swing
            // keeps its default look, so startup continues.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //salva o ultimo lugar selecionado
        final Preferences prefs = Preferences.userRoot().node(Main.class.getName());
        final String save = "save";
        // This chooser is built once, so the save-to-txt dialog starts from whatever folder was
        // stored before launch or by earlier saves in this run; it falls back to the absolute
        // working directory when nothing is stored yet.
        final JFileChooser fc = new JFileChooser(prefs.get(save, new File(".").getAbsolutePath()));


        //FRAME
        JFrame jf = new JFrame("Drivers Salvos Command");
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setSize(605, 400);
        jf.setLocationRelativeTo(null);
        jf.setResizable(false);
        // With a null layout every component below must get explicit bounds. The frame is not
        // resizable, so these fixed coordinates stay valid.
        jf.setLayout(null);
        jf.getContentPane().setBackground(new Color(11, 22, 42));

        //ICON
        URL caminhoIcone = Main.class.getResource("icone.png");
        Image icone = Toolkit.getDefaultToolkit().getImage(caminhoIcone);
        jf.setIconImage(icone);

        //ABOUT
        JLabel about = new JLabel("About");
        about.setBounds(1, 3, 50, 10);
        about.setForeground(Color.WHITE);
        about.setFont(new Font("", Font.ITALIC, 10));
        jf.add(about);


        //COLOCAR UM TITULO
        JLabel jll = new JLabel("Lista de Drivers Instalados:");
        jll.setBounds(20, 34, 200, 15);
        jll.setForeground(Color.WHITE);
        jll.setFont(new Font("Roboto", Font.PLAIN, 14));
        jf.add(jll);

        //CRIA O TEXTAREA
        JTextArea ta = new JTextArea();
        ta.setBackground(new Color(11, 22, 42));
        ta.setForeground(Color.white);
        ta.setSelectionColor(Color.white);
        ta.setSelectedTextColor(new Color(11, 22, 42));
        ta.setCaretColor(Color.white);

        // The text area does not wrap lines, so the always-on horizontal bar lets the wide
        // driverquery columns be scrolled instead of cut off.
        JScrollPane sp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS); //cria o scroll
        sp.setBounds(20, 50, 550, 200); //tamanho do TextArea
        jf.add(sp);

        try {
            // The output is read to end of stream before the frame is shown, so the window appears
            // only after driverquery finishes. Any failure is printed and leaves the list empty.
            Process process = Runtime.getRuntime().exec("cmd /c driverquery");
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                ta.append(line + "\n");
            }
            bufferedReader.close();
            // Only standard output is consumed; the error and input streams are closed once
            // reading ends.
            process.getErrorStream().close();
            process.getOutputStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //ESCREVENDO A LABEL DE AVISO
        JLabel aviso = new JLabel("\u26a0\uFE0F Execute como Administrador");
        aviso.setBounds(20, 315, 250, 30);
        aviso.setForeground(Color.white);
        aviso.setFont(new Font(null, Font.PLAIN, 12));
        jf.add(aviso);


        //LABEL DE DESTINO
        TitledBorder titulo = new TitledBorder("Seleção de caminho: ");
        titulo.setTitleColor(Color.white);
        titulo.setBorder(BorderFactory.createLineBorder(Color.white, 1));
        titulo.setTitleFont(new Font(null,Font.PLAIN,12));
        // This empty label only carries the titled border, sized to enclose both the path field
        // and the folder button: its box runs from x 20 to 365, and the button ends at 360.
        JLabel jl = new JLabel();
        jl.setBorder(titulo);
        jl.setBounds(20, 255, 345, 48);
        jf.add(jl);

        //CAIXA DE DESTINO PROGRAMÁVEL
        JTextField tfLocal = new JTextField();
        tfLocal.setBounds(25, 272, 300, 25);
        tfLocal.setBorder(BorderFactory.createLineBorder(Color.white, 1));
        tfLocal.setFont(new Font("Roboto", Font.PLAIN, 12));
        tfLocal.setBackground(new Color(247, 247, 247, 247));
        tfLocal.setCaretColor(Color.black);
        tfLocal.setForeground(Color.black);
        tfLocal.setSelectionColor(new Color(19, 42, 86));
        tfLocal.setSelectedTextColor(Color.white);

        // The field stays editable, so a path can be typed as well as filled by the folder button.
        jf.add(tfLocal);

        //BOTÃO PARA ACESSAR PASTAS DO COMPUTADOR PARA SALVAR DRIVERS
        JButton select = new JButton("\uD83D\uDCC2");
        select.setToolTipText("Escolha uma pasta");
        select.setBounds(330, 267, 30, 30);
        select.setFont(new Font(null, Font.BOLD, 20));
        select.setBorder(BorderFactory.createLineBorder(null, 0));
        jf.add(select);

        select.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A fresh chooser is made on each click and reads the preference again, so it
                // opens wherever the last choice left it. It shadows the shared chooser used by
                // the save button.
                final JFileChooser fc = new JFileChooser(prefs.get(save, new File(".").getAbsolutePath()));
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);//seleciona somente diretórios
                int action = fc.showOpenDialog(jf);
                if (action == JFileChooser.APPROVE_OPTION) {//Approve = ok, cencel = sair
                    // Stores the parent of the chosen folder, so the next dialog opens one level
                    // above it. Choosing C:\a\b makes the next dialog start in C:\a; a drive root,
                    // which has no parent, is stored itself.
                    prefs.put(save, Objects.requireNonNullElse(fc.getSelectedFile().getParent(), fc.getSelectedFile().getPath()));
                    // The chosen folder's full path goes into the field that the Salvar Tudo
                    // command later reads.
                    tfLocal.setText(String.valueOf(fc.getSelectedFile()));//método de armazenar o caminho
                }
            }
        });

        //BOTÃO SALVAR .TXT CONTENDO A LISTA
        JButton salvarTxt = new JButton("Salvar em .txt");
        salvarTxt.setBounds(370, 266, 100, 30);
        salvarTxt.setFont(new Font(null, Font.PLAIN, 11));
        jf.add(salvarTxt);

        salvarTxt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int action = fc.showSaveDialog(jf);
                if (action == JFileChooser.APPROVE_OPTION) {
                    prefs.put(save, fc.getSelectedFile().getParent());
                    // ".txt" is always appended to the chosen name, so choosing drivers writes
                    // drivers.txt.
                    File fileWrite = new File(fc.getSelectedFile() + ".txt");
                    // Try-with-resources closes the writer even when writing fails. On failure the
                    // handler returns early, so "Salvo" is shown only after a successful write.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(fileWrite))) {
                        ta.write(bw);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(jf, "ERRO !" + ex.getMessage());
                        return;
                    }
                    JOptionPane.showMessageDialog(jf, "Salvo");
                } else {
                    JOptionPane.showMessageDialog(jf, "Cancelado");
                }
            }
        });

        //BOTÃO SALVAR TUDO
        JButton salvarTudo = new JButton("Salvar Tudo");
        salvarTudo.setBounds(472, 266, 100, 30);
        jf.add(salvarTudo);
        salvarTudo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty field means no destination was chosen or typed, so no command is run.
                if (tfLocal.getText().equals("")) {
                    JOptionPane.showMessageDialog(jf, "Nenhum caminho foi selecionado", "Mensagem", JOptionPane.WARNING_MESSAGE);
                } else if (tfLocal.getText().contains(" ")) {
                    JOptionPane.showMessageDialog(jf, "Não selecione pastas com espaços no nome ");
                } else {
                    Object[] options = {"Sim", "Não"};
                    // With DEFAULT_OPTION and custom buttons the result is the button index: "Sim"
                    // returns 0, which equals YES_OPTION. "Não" (1) and closing the dialog (-1)
                    // both reach the cancel branch.
                    int response = JOptionPane.showOptionDialog(jf, "Rodar programa?", "Salvar Tudo", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    Runtime run = Runtime.getRuntime();
                    // "start" opens dism in its own console window, so exec returns at once
                    // without waiting. That is why the message only asks the user to wait for that
                    // console to finish.
                    String comando = "cmd /c start dism /online /export-driver /destination:" + tfLocal.getText();
                    try {
                        if (response == JOptionPane.YES_OPTION) {
                            run.exec(comando);
                            JOptionPane.showMessageDialog(jf, "Aguarde o Console Terminar");
                        } else {
                            JOptionPane.showMessageDialog(jf, "Cancelado", "Salvar Tudo", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(jf, "ERRO !" + ex.getMessage());
                    }
                }
            }
        });

        //BOTÃO PARA A FILHA (DROPDOWMNU)
        JButton opcoes = new JButton("+ Opções");
        opcoes.setBounds(472, 315, 100, 30);
        jf.add(opcoes);

        JPopupMenu popupmenu = new JPopupMenu();
        popupmenu.setBorder(BorderFactory.createLineBorder(new Color(19, 42, 86), 1));
        JMenuItem config = new JMenuItem("Configurar Drivers");
        JMenuItem listaConsole = new JMenuItem("Abrir lista no Console");
        popupmenu.add(config);
        popupmenu.add(listaConsole);
        // Showing the popup on mousePressed at the event's coordinates opens it where the button
        // was pressed, relative to the button.
        opcoes.addMouseListener(new MouseAdapter() {//MouseAdapter é uma classe abstrata, só é sobrescrito o método necessário
            @Override
            public void mousePressed(MouseEvent e) {
                popupmenu.show(e.getComponent(), e.getX(), e.getY());
            }

        });
        config.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Runtime run = Runtime.getRuntime();
                String comando = "cmd /c start devmgmt";
                try {
                    // Any exception from launching devmgmt through start is caught and ignored, so
                    // nothing is reported to the user.
                    run.exec(comando);
                } catch (Exception e1) {

                }
            }
        });
        listaConsole.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The /k switch keeps the new console open after driverquery prints, so the
                    // list stays readable there.
                    Runtime.getRuntime().exec("cmd /c start cmd.exe /k driverquery");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //ABA ABOUT
        about.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A new dialog is built on every click of the About label. Because it is modal,
                // setVisible at the end blocks until it is closed, and DISPOSE_ON_CLOSE releases
                // it afterwards.
                JDialog dialog = new JDialog(jf, "About");
                dialog.setSize(248, 190);
                // Passing null centers the dialog on the screen rather than over the frame.
                dialog.setLocationRelativeTo(null);
                dialog.setResizable(false);
                dialog.setLayout(null);
                dialog.getContentPane().setBackground(new Color(11, 22, 42));
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setModal(true);
                ImageIcon imageIcon = new ImageIcon(Main.class.getResource("icone.png"));
                // The icon is scaled to 40 by 40 so it fits the label bounds set just below.
                imageIcon.setImage(imageIcon.getImage().getScaledInstance(40, 40, Image.SCALE_SMOOTH));
                JLabel img = new JLabel(imageIcon);
                img.setBounds(7, 13, 40, 40);
                img.setForeground(Color.white);
                dialog.add(img);
                JLabel lbl1 = new JLabel("Drivers Salvos Command");
                lbl1.setBounds(52, 15, 200, 20);
                lbl1.setForeground(Color.white);
                dialog.add(lbl1);
                JLabel lbl2 = new JLabel("Version: 1.0");
                lbl2.setBounds(52, 30, 200, 20);
                lbl2.setForeground(Color.white);
                dialog.add(lbl2);
                JLabel lbl3 = new JLabel("Copyright© 2024, by Joana Ribeiro");
                lbl3.setBounds(8, 85, 300, 20);
                lbl3.setForeground(Color.white);
                lbl3.setFont(new Font(null, Font.ITALIC, 12));
                dialog.add(lbl3);
                JLabel lbl4 = new JLabel("contato@example.com");
                lbl4.setBounds(8, 100, 300, 20);
                lbl4.setForeground(Color.white);
                lbl4.setFont(new Font(null, Font.ITALIC, 12));
                dialog.add(lbl4);
                JLabel lbl6 = new JLabel("All Rights Reserved.");
                lbl6.setBounds(8, 117, 300, 20);
                lbl6.setForeground(Color.white);
                lbl6.setFont(new Font(null, Font.ITALIC, 12));
                dialog.add(lbl6);
                dialog.setVisible(true);
            }
        });
        // Showing the frame last means it first appears with the driver list filled and every
        // button already wired.
        jf.setVisible(true);
    }
}
