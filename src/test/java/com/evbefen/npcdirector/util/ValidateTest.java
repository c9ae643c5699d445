package com.evbefen.npcdirector.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ValidateTest {

    @Test
    void textCleaningDropsControlAndFormattingCharactersAndBoundsTheKeptLength() {
        assertEquals("cred text", Validate.cleanText("  \u00a7cred\u0007 text\u007f  ", 50));
        assertEquals("abc", Validate.cleanText("\u00a7\u00a7\n\tabcdef", 3));
        assertEquals("", Validate.cleanText(null, 10));
        assertEquals("one\ntwo \u00a7e", Validate.cleanMultiline(" one\n\ttwo \u00a7e\r", 50));
        assertEquals("ab\nc", Validate.cleanMultiline("ab\ncdef", 4));
    }

    @Test
    void skinNamesAreOneToSixteenLettersDigitsOrUnderscores() {
        assertTrue(Validate.validSkinName("Notch"));
        assertTrue(Validate.validSkinName("A_1234567890bcde"));
        assertFalse(Validate.validSkinName("A_1234567890bcdef"));
        assertFalse(Validate.validSkinName(""));
        assertFalse(Validate.validSkinName("bad name"));
        assertFalse(Validate.validSkinName("Jos\u00e9"));
        assertFalse(Validate.validSkinName(null));
    }

    @Test
    void nodeIdsAndQuestTokensRefuseCommandBreakingCharacters() {
        assertTrue(Validate.nodeId("start_2"));
        assertFalse(Validate.nodeId("Start"));
        assertFalse(Validate.nodeId("a".repeat(33)));
        assertFalse(Validate.nodeId(""));
        assertTrue(Validate.questToken("Main.quest:step-2_b"));
        assertTrue(Validate.questToken("q".repeat(64)));
        assertFalse(Validate.questToken("q".repeat(65)));
        assertFalse(Validate.questToken("two words"));
        assertFalse(Validate.questToken("a#b"));
        assertFalse(Validate.questToken("a/b"));
        assertFalse(Validate.questToken(null));
    }

    @Test
    void registryIdsResolveIgnoringCaseAndRefuseAirUnknownAndOverlongIds() {
        assertEquals(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_helmet")), Validate.item("Minecraft:Iron_Helmet"));
        assertNull(Validate.item("minecraft:air"));
        assertNull(Validate.item("minecraft:no_such_item"));
        assertNull(Validate.item("minecraft:" + "x".repeat(120)));
        assertEquals(Identifier.withDefaultNamespace("entity.villager.ambient"), Validate.sound(" ENTITY.villager.ambient "));
        assertNull(Validate.sound("minecraft:no_such_sound"));
        assertNull(Validate.sound("not a valid id"));
        assertTrue(Validate.isClear(" None ") && Validate.isClear("air") && Validate.isClear(""));
        assertFalse(Validate.isClear("minecraft:stone"));
    }

    @Test
    void clampsBoundValuesAndReplaceNonFiniteOnes() {
        assertEquals(2.0f, Validate.clampFloat(5f, Validate.SCALE_MIN, Validate.SCALE_MAX, 1f));
        assertEquals(0.5f, Validate.clampFloat(-1f, Validate.SCALE_MIN, Validate.SCALE_MAX, 1f));
        assertEquals(1.25f, Validate.clampFloat(1.25f, Validate.SCALE_MIN, Validate.SCALE_MAX, 1f));
        assertEquals(1f, Validate.clampFloat(Float.NaN, Validate.SCALE_MIN, Validate.SCALE_MAX, 1f));
        assertEquals(1f, Validate.clampFloat(Float.POSITIVE_INFINITY, Validate.SCALE_MIN, Validate.SCALE_MAX, 1f));
        assertFalse(Validate.finite(Float.NEGATIVE_INFINITY));
        assertEquals(ChatFormatting.BLACK, Validate.format(-3));
        assertEquals(ChatFormatting.DARK_RED, Validate.format(4));
        assertEquals(ChatFormatting.WHITE, Validate.format(99));
    }
}
