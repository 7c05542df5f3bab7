/*
 * Registers the /plankrealm command tree. Help sends a translated help text. Status reports the
 * player's broken logs, noise and time spent in the realm. Journal gives the player a newly
 * created journal. Rescue calls the realm's return-home routine.
 */
package dev.melvivik.plankrealm.world;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.item.RealmItem;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "plankrealm")
public final class RealmCommands {
    /**
     * Journal and rescue need permission level 2. Rescue's command result is 1 when returnHome
     * succeeds and 0 otherwise.
     */
    @SubscribeEvent public static void register(RegisterCommandsEvent event) {
        // Every subcommand but help requires a player as the source; running one from the console fails.
        event.getDispatcher().register(Commands.m_82127_("plankrealm")
            .then(Commands.m_82127_("help").executes(c -> { c.getSource().m_288197_(() -> Component.m_237115_("command.plankrealm.help"), false); return 1; }))
            .then(Commands.m_82127_("status").executes(c -> { var p = c.getSource().m_81375_(); var profile = RealmTravel.profile(p);
                // RealmTicks is divided by 20 to show whole seconds, so 1250 ticks shows as 62.
                c.getSource().m_288197_(() -> Component.m_237110_("command.plankrealm.status", profile.m_128451_("LogsBroken"), profile.m_128451_("Noise"), profile.m_128451_("RealmTicks") / 20), false); return 1; }))
            .then(Commands.m_82127_("journal").requires(s -> s.m_6761_(2)).executes(c -> { RealmBlock.give(c.getSource().m_81375_(), RealmItem.createJournal(c.getSource().m_81375_())); return 1; }))
            .then(Commands.m_82127_("rescue").requires(s -> s.m_6761_(2)).executes(c -> RealmTravel.returnHome(c.getSource().m_81375_()) ? 1 : 0)));
    }
    private RealmCommands() {}
}
