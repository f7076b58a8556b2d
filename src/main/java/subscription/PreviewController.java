/*
 * Shows a coloured unified diff between the loaded file text and the document after the
 * subscription model has been applied. init splits the original text into lines, applies the model
 * to the selected IED, serializes the owner document with two-space indentation, diffs the two
 * line lists with java-diff-utils, and adds each diff line as a Text node. init depends on the
 * injected fields, so it must be called after the FXML has been loaded.
 */
package main.java.subscription;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.Patch;

import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.java.application.SCLObject;
import main.java.dataModel.IED;
import main.java.dataModel.Private;

/**
 * <p><b>Controller for the subscription preview</b></p>
 * <p><b>Description:</b></p>
 * <p>Shows a unified diff of the file content before and after applying the subscription model.</p>
 * 
 */
public class PreviewController implements Initializable {

    @FXML
    private TextFlow diffTextFlow;

    @FXML
    private GridPane mainPane;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    public void init(IED selectedIed, Private privateSclSub, SubscriptionModel model) {
        List<String> revised = null;

        // The original text is captured before apply runs so that it reflects the state before the
        // changes. The split accepts \r\n, \n or \r line endings.
        List<String> original = Arrays.asList(SCLObject.getInstance().getFileContent().split("\r?\n|\r"));

        // Runs between capturing the original text and serializing the document, so the diff shows
        // what apply changed in that document.
        model.apply(selectedIed, privateSclSub);

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            StringWriter writer = new StringWriter();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width through the xml.apache.org property name, which transformers
            // that don't recognize it may ignore.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(selectedIed.getElement().getOwnerDocument()),
               new StreamResult(writer));
            revised = Arrays.asList(writer.getBuffer().toString().split("\r?\n|\r"));

       } catch (TransformerException e) {
            e.printStackTrace();
       }

        // If serialization failed, revised is still null and the flow stays empty.
        if (revised != null) {
            Patch<String> patch = DiffUtils.diff(original, revised);
            // The diff keeps three lines of context, and "old.xml" and "new.xml" are only header
            // labels.
            List<String> unifiedDiff = UnifiedDiffUtils.generateUnifiedDiff("old.xml", "new.xml", original, patch, 3);

            for (String line : unifiedDiff) {
                Text textLine = new Text(line + '\n');
                // The "---" and "+++" header lines start with - and +, so they are coloured as
                // well.
                if (line.startsWith("+")) {
                    textLine.setFill(Color.DARKGREEN);
                } else if (line.startsWith("-")) {
                    textLine.setFill(Color.DARKRED);
                }
                diffTextFlow.getChildren().add(textLine);
            }
        }
    }

    @FXML
    void HandleOK() {
        ((Stage)mainPane.getScene().getWindow()).close();
    }

}
