/*
 * Keeps a definition's arguments in declaration order, with a map from each name to its position,
 * so an argument can be found by name or by index.
 */
package renbefen.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Arguments {
    protected HashMap<String, Integer> paramsIndexes;
    protected ArrayList<Argument> arguments;

    public Arguments() {
        this.paramsIndexes = new HashMap<>();
        this.arguments = new ArrayList<>();
    }

    /**
     * Only reserves capacity; size stays 0 until arguments are added.
     */
    public Arguments(int size){
        this.paramsIndexes = new HashMap<>();
        this.arguments = new ArrayList<>();
        this.arguments.ensureCapacity(size);
    }

    /**
     * Positions start at 0, so adding x then y maps y to 1; a repeated name throws a
     * RuntimeException.
     */
    public void add(Argument arg) {
        int s = arguments.size();
        arguments.add(arg);
        if(paramsIndexes.containsKey(arg.name)){
            throw new RuntimeException("Argument '"+arg.name+"' is already defined!");
        }
        paramsIndexes.put(arg.name, s);
    }

    /**
     * Returns -1 for an unknown name.
     */
    public int getArgumentIndex(String name) {
        Integer i = paramsIndexes.get(name);
        if (i == null) {
            return -1;
        }
        return i;
    }

    public int getType(int index) {
        return arguments.get(index).type;
    }

    public int size() {
        return arguments.size();
    }
}
