// Stand-in for Forge 47's ModelData: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
