package ui;

import java.util.List;

import javafx.scene.paint.Color;

/**
 * la classe contenant les informations des actions necessaire a la représentation graphique d'un noeud
 */
public class GraphActionNode {
    private String name;
    private int _action_id;
    private String textcolor;
    private List<Color> _criteria;

    /**
     * The criteria list is stored as given; later changes to it show through getCriteria.
     */
    public GraphActionNode(String name,int action_id,List<Color> _criteria) {
        this.name = name;
        this._action_id = action_id;
        // Text colour starts black; setAsCurrent, setAsDelete and resetStyle switch it between
        // green, red and black.
        this.textcolor = "black";
        this._criteria = _criteria;
    }

    /**
     *
     * @return la liste des couleurs des couleurs pretickée de l'action
     */
    public List<Color> getCriteria() {
        return _criteria;
    }

    /**
     * met a vert le node
     */
    public void setAsCurrent(){
        this.textcolor = "green";
    }

    /**
     * met a rouge le node
     */
    public void setAsDelete(){
        this.textcolor = "red";
    }

    /**
     * RAZ de lstyle du node
     */
    public void resetStyle(){
        this.textcolor = "black";
    }

    /**
     *
     * @return l'id de l'action associé a ce node
     */
    public Integer getActionId(){
        // The int id is boxed on return, so the result is never null.
        return _action_id;
    }

    /**
     *
     * @return le nom du node
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return la couleur du texte du node qui depend de son statut associé ("setAsDelete","setAsCurrent","resetStyle")
     */
    public String getTextcolor() {
        return textcolor;
    }

    /**
     * change the node's name
     */
    public void setName(String newname) {
        name = newname;
    }
}
