package ui;

import com.syvoto.yfiles.drawing.NodeTemplate;
import com.syvoto.yfiles.graph.INode;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Controller for a node template: draws the name label plus one small dot per criterion colour of
 * the bound node.
 */
public class ActionNodeController {
    public NodeTemplate actionNode;

    public StackPane stackpane;
    public Label nameLabel;
    private HBox box_criteria = new HBox();
    public void initialize() {
        // Replaces the box built by the field initializer, so only this instance is ever added to
        // the stack pane.
        box_criteria = new HBox();
        box_criteria.setAlignment(Pos.CENTER_RIGHT);
        box_criteria.setPadding(new Insets(0, 8, 0, 0));
        box_criteria.setSpacing(5.0);
        stackpane.getChildren().add(box_criteria);


        // draw one dot per criterion colour of the node bound to this template
        actionNode.itemProperty().addListener(new ChangeListener<INode>() {
            @Override
            public void changed(ObservableValue<? extends INode> observable, INode oldValue, INode newValue) {
                box_criteria.getChildren().clear();
                if (newValue == null) {
                    return;
                }
                // Assumes every node shown with this template carries a GraphActionNode tag; any
                // other tag throws here.
                List<Color> colors = ((GraphActionNode)newValue.getTag()).getCriteria();
                // Earlier dots are cleared above, so rebinding the template to another node shows
                // only that node's dots.
                for(Color c : colors) {
                    addCriteria(c);
                }

            }
        });


    }
    private void addCriteria(Color color){
        Circle circ = new Circle(4);
        circ.setFill(color);
        box_criteria.getChildren().add(circ);
    }
}
