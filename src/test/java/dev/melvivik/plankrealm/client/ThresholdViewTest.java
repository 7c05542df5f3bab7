/*
 * Checks the client view shown while crossing a threshold door into the realm. Crossing through an
 * open door hides the loading screen, raises a veil and draws a mesh built from the gate snapshot.
 * A plain level change shows the loading screen and draws nothing. faces recomputes from the
 * ThresholdGate snapshot how many faces that mesh should hold, so its vertex count can be checked
 * at four per face. cross places the open two-half door and enters the realm, and drawnAfter then
 * drives the solid render stage until a new buffer appears.
 */
package dev.melvivik.plankrealm.client;

import com.mojang.blaze3d.vertex.VertexBuffer;
import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.block.ThresholdDoorBlock;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class ThresholdViewTest {
    /**
     * Lower half of the door; cross puts the upper half one block above, and the gate packet in
     * the second test names the same position.
     */
    private static final BlockPos DOOR = new BlockPos(0, 64, 2);

    /** Faces the view meshes for the seed: every model face of the snapshot not shut between two full blocks. */
    private static int faces(int seed) {
        BlockState[] s = ThresholdGate.snapshot(seed);
        int sx = ThresholdGate.sizeX(), sy = ThresholdGate.sizeY(), sz = ThresholdGate.sizeZ(), n = 0;
        for (int y = 0; y < sy; y++) for (int z = 0; z < sz; z++) for (int x = 0; x < sx; x++) {
            // The snapshot is flattened y first, then z, then x; with sx = 4 and sz = 3, the block
            // at x 1, y 2, z 1 sits at index (2*3+1)*4+1 = 29.
            BlockState b = s[(y * sz + z) * sx + x];
            // Air, and blocks whose render shape is not MODEL, add no faces.
            if (b.m_60795_() || b.m_60799_() != RenderShape.MODEL) continue;
            for (Direction d : Direction.values()) {
                int nx = x + d.m_122429_(), ny = y + d.m_122430_(), nz = z + d.m_122431_();
                boolean inside = nx >= 0 && ny >= 0 && nz >= 0 && nx < sx && ny < sy && nz < sz;
                // A face counts unless it and an in-bounds neighbour are both full blocks, so
                // faces on the snapshot's edge always count; two adjacent full cubes inside give
                // 12 - 2 = 10 faces.
                if (!(inside && s[(ny * sz + nz) * sx + nx].m_60815_() && b.m_60815_())) n++;
            }
        }
        return n;
    }

    /** Renders the solid pass until a mesh other than {@code old} is drawn. */
    private static VertexBuffer drawnAfter(VertexBuffer old) throws InterruptedException {
        // Up to 2000 render calls 10 ms apart, about 20 s; the loop stops as soon as the last
        // drawn buffer is no longer old.
        for (int i = 0; i < 2000 && VertexBuffer.standinLastDrawn == old; i++) {
            Minecraft.m_91087_().standinRenderStage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, 0f);
            Thread.sleep(10);
        }
        // Fails here rather than returning the old buffer when nothing new was drawn in time.
        assertNotSame(old, VertexBuffer.standinLastDrawn);
        return VertexBuffer.standinLastDrawn;
    }

    /** Opens a threshold door beside the player and walks it through. */
    private static void cross(ServerPlayer p) {
        // Both halves share the open flag; only the half property differs between the two
        // placements.
        BlockState door = ModContent.THRESHOLD_DOOR.get().m_49966_().m_61124_(ThresholdDoorBlock.f_52727_, true);
        p.m_9236_().m_7731_(DOOR, door.m_61124_(ThresholdDoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
        p.m_9236_().m_7731_(DOOR.m_7494_(), door.m_61124_(ThresholdDoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // Clearing the last drawn buffer means drawnAfter(null) can only succeed on a mesh drawn
        // after this crossing.
        VertexBuffer.standinLastDrawn = null;
        assertTrue(RealmTravel.enter(p, DOOR));
    }

    @Test
    void crossingShowsTheVeilOverTheRealmMeshAndHidesTheLoadingScreen() throws Exception {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Veil");
        Minecraft mc = Minecraft.m_91087_();
        host.tick(2);
        ServerLevel overworld = (ServerLevel) p.m_9236_();
        // a plain level change shows the loading screen and no veil
        p.m_8999_(host.server().m_129880_(RealmTravel.REALM), 8.5, 64, 11.5, 0, 0);
        assertInstanceOf(ReceivingLevelScreen.class, mc.f_91080_);
        VertexBuffer.standinLastDrawn = null;
        // One solid pass while unveiled must leave the last drawn buffer null, so no realm mesh is
        // drawn on a plain level change.
        mc.standinRenderStage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, 0f);
        assertFalse(ThresholdView.veiled());
        assertNull(VertexBuffer.standinLastDrawn);
        host.tick();
        // Back to the overworld, so the crossing below is a real change of level.
        p.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
        host.tick();

        cross(p);
        assertTrue(RealmTravel.isRealm(mc.f_91073_));
        assertNull(mc.f_91080_);
        assertTrue(ThresholdView.veiled());
        VertexBuffer mesh = drawnAfter(null);
        // Each face is a quad, hence four vertices per face counted for the server's city seed.
        assertEquals(4 * faces(RealmTravel.citySeed(host.server())), mesh.vertexCount());

        // the stand-in has every section compiled, so the veil lifts once its 400 ms are up
        Thread.sleep(450);
        // The tick after the 450 ms wait is when the view is expected to drop the veil.
        host.tick();
        assertFalse(ThresholdView.veiled());
        mc.standinReload();                 // the reload listener frees the meshes
        assertTrue(mesh.isClosed());
    }

    @Test
    void theMeshFollowsTheGateSeed() throws Exception {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Seed");
        host.tick(2);
        cross(p);
        int seed = RealmTravel.citySeed(host.server());
        VertexBuffer first = drawnAfter(null);
        // A gate packet with seed + 1 must make the view draw a new mesh whose count matches the
        // new seed.
        PlankNet.to(p, PlankNet.gate(seed + 1, DOOR));
        VertexBuffer second = drawnAfter(first);
        assertEquals(4 * faces(seed + 1), second.vertexCount());
        // Guards that the two seeds give different meshes, so redrawing the first one cannot pass.
        assertNotEquals(first.vertexCount(), second.vertexCount());
    }
}
