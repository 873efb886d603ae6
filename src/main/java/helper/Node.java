package helper;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree holding a value and its children in the order they were added.
 */
public class Node<T> {

    private final T data;
    private final List<Node<T>> children = new ArrayList<>();

    public Node(T data) {
        this.data = data;
    }

    public Node<T> addChild(T childData) {
        Node<T> child = new Node<>(childData);
        children.add(child);
        return child;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public T getData() {
        return data;
    }
}
