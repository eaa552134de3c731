/*
 * Shows a centered panel with the cached BdT entry, its reward text and its two vote counts, along
 * with buttons to vote, to create an entry or to leave. Setup reads BdtCache once and builds the
 * buttons from that snapshot: vote buttons while the cached entry is not yet voted on, a create
 * button when the cache is empty, and the closing button in every case. Rendering reads the cache
 * again on each frame, so the text can change while the buttons stay as built. A vote submits
 * asynchronously, queues a refetch and then opens a fresh BdtScreen, so the buttons match the new
 * state.
 */
package Melvoza.client.gui;

import Melvoza.client.BdtCache;
import Melvoza.client.BdtData;
import Melvoza.client.BdtFetcher;
import Melvoza.client.BdtVoteSubmitter;
import Melvoza.client.util.BdtNameUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * BdT screen: shows the current BdT and lets the player vote or create one
 */
@Environment(EnvType.CLIENT)
public class BdtScreen extends class_437 {
    
    public BdtScreen() {
        super(class_2561.method_43470("BdT"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        
        // These sizes must equal the 280 and 200 used when rendering, or the buttons drift off the
        // drawn panel; for example, extents of 854 by 480 give x 287 and y 140.
        int width = 280;
        int height = 200;
        int x = (this.field_22789 - width) / 2;
        int y = (this.field_22790 - height) / 2;
        
        // Calculate button positions
        int btnW = 100;
        int btnH = 20;
        int bottomMargin = 8;
        // The closing button sits at y+172 (200-8-20), and a second row sits at y+128 (172-24-20),
        // just below the last status line, which is drawn at y+118.
        int rowSpacing = 24; // vertical space between rows
        
        // Bottom special bar: "Fertig" (only)
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Fertig"), button -> this.method_25419())
                .method_46434(x + (width - btnW) / 2, y + height - bottomMargin - btnH, btnW, btnH)
                .method_46431());
        
        // Show voting buttons if user hasn't voted
        BdtData bdtData = BdtCache.getBdtData();
        // A null snapshot means nothing is cached, so the create button replaces the vote buttons.
        if (bdtData != null) {
            // If the player has already voted, no vote buttons are added, and only the closing
            // button remains.
            if (!bdtData.has_voted) {
                // Voting buttons row (Schnell links, Langsam rechts)
                int votesRowY = y + height - bottomMargin - btnH - rowSpacing - btnH; // one row above bottom bar
                // Both buttons are 100 wide around the panel's center at x+140: left spans x+35 to
                // x+135 and right spans x+145 to x+245, leaving a 10 pixel gap; with x 287 that is
                // 322–422 and 432–532.
                int leftX = x + width / 2 - btnW - 5;
                int rightX = x + width / 2 + 5;
                
                // Schnell button
                this.method_37063(class_4185.method_46430(class_2561.method_43470("Schnell"), button -> {
                    // The refetch needs the player's UUID, so without a player the vote is
                    // skipped, but the screen still closes below.
                    if (class_310.method_1551().field_1724 != null) {
                        // bdtData is the snapshot captured at setup, so the vote targets the id
                        // read then, even if the cache has changed since.
                        BdtVoteSubmitter.submitBdtVoteAsync(bdtData.bdt_id, "schnell");
                        // Refresh BdT data and reopen screen
                        class_310.method_1551().execute(() -> {
                            // The refetch is keyed by the player's UUID string, and its callback
                            // queues opening a new screen, which rebuilds the buttons from the
                            // refreshed cache.
                            BdtFetcher.fetchBdtFromApiAsync(class_310.method_1551().field_1724.method_5667().toString(), () -> {
                                // Reopen screen after refresh
                                class_310.method_1551().execute(() -> {
                                    class_310.method_1551().method_1507(new BdtScreen());
                                });
                            });
                        });
                    }
                    // Closing happens right after scheduling, so the player is off this screen
                    // until the refetch callback opens a new one.
                    this.method_25419();
                }).method_46434(leftX, votesRowY, btnW, btnH).method_46431());
                
                // Langsam button
                this.method_37063(class_4185.method_46430(class_2561.method_43470("Langsam"), button -> {
                    if (class_310.method_1551().field_1724 != null) {
                        // Mirrors the Schnell handler, differing only in the vote string and its
                        // right-hand position.
                        BdtVoteSubmitter.submitBdtVoteAsync(bdtData.bdt_id, "langsam");
                        // Refresh BdT data and reopen screen
                        class_310.method_1551().execute(() -> {
                            BdtFetcher.fetchBdtFromApiAsync(class_310.method_1551().field_1724.method_5667().toString(), () -> {
                                // Reopen screen after refresh
                                class_310.method_1551().execute(() -> {
                                    class_310.method_1551().method_1507(new BdtScreen());
                                });
                            });
                        });
                    }
                    this.method_25419();
                }).method_46434(rightX, votesRowY, btnW, btnH).method_46431());
            }
        } else {
            // No BdT data available — show create-BdT button
            int createX = x + (width - 200) / 2;
            // Uses the same row as the vote buttons; at 200 wide, centering gives x+40.
            int createY = y + height - bottomMargin - btnH - rowSpacing - btnH;

            this.method_37063(class_4185.method_46430(class_2561.method_43470("BdT erstellen"), button -> {
                // Switches straight to CreateBdtScreen without refetching or closing this screen
                // first.
                class_310.method_1551().method_1507(new CreateBdtScreen());
            }).method_46434(createX, createY, 200, btnH).method_46431());
        }
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        int width = 280;
        int height = 200;
        int x = (this.field_22789 - width) / 2;
        int y = (this.field_22790 - height) / 2;
        
        // Background
        ctx.method_25294(x, y, x + width, y + height, 0xE0202020);
        ctx.method_49601(x, y, width, height, 0xFFFFFFFF);
        
        // Title
        class_2561 title = this.method_25440();
        int titleWidth = this.field_22793.method_27525(title);
        // Centers the title at y+8 by halving the leftover width, the same way as every line
        // below.
        ctx.method_27535(this.field_22793, title, x + (width - titleWidth) / 2, y + 8, 0xFFFFFF);
        
        // Show BdT data if available
        BdtData bdtData = BdtCache.getBdtData();
        // With data, the lines fall at y+30, 42 and 54, then after a 20 gap at 74, 86 and 98, and
        // the status line at y+118, which stays clear of the button row at y+128.
        int infoY = y + 30;
        
        if (bdtData != null) {
            // Current BdT item
            class_2561 bdtText = class_2561.method_43470("Aktueller BdT:").method_27692(class_124.field_1065);
            int textWidth = this.field_22793.method_27525(bdtText);
            ctx.method_51439(this.field_22793, bdtText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 12;
            
            // The raw item name goes through BdtNameUtil before display, while the reward below is
            // shown exactly as stored.
            String clean = BdtNameUtil.getDisplayName(bdtData.item_name);
            class_2561 itemText = class_2561.method_43470("  Eintrag: ").method_10852(class_2561.method_43470(clean).method_27692(class_124.field_1075));
            textWidth = this.field_22793.method_27525(itemText);
            ctx.method_51439(this.field_22793, itemText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 12;
            
            class_2561 gewinnText = class_2561.method_43470("  Gewinn: ").method_10852(class_2561.method_43470(bdtData.gewinn).method_27692(class_124.field_1060));
            textWidth = this.field_22793.method_27525(gewinnText);
            ctx.method_51439(this.field_22793, gewinnText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 20;
            
            // Vote counts
            class_2561 votesText = class_2561.method_43470("Stimmen:").method_27692(class_124.field_1065);
            textWidth = this.field_22793.method_27525(votesText);
            ctx.method_51439(this.field_22793, votesText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 12;
            
            // The counts are ints turned into text with String.valueOf, so zero shows as "0".
            class_2561 schnellText = class_2561.method_43470("  Schnell: ").method_10852(class_2561.method_43470(String.valueOf(bdtData.schnell_votes)).method_27692(class_124.field_1054));
            textWidth = this.field_22793.method_27525(schnellText);
            ctx.method_51439(this.field_22793, schnellText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 12;
            
            class_2561 langsamText = class_2561.method_43470("  Langsam: ").method_10852(class_2561.method_43470(String.valueOf(bdtData.langsam_votes)).method_27692(class_124.field_1054));
            textWidth = this.field_22793.method_27525(langsamText);
            ctx.method_51439(this.field_22793, langsamText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 20;
            
            // Voting status
            if (bdtData.has_voted) {
                class_2561 votedText = class_2561.method_43470("Du hast bereits abgestimmt!").method_27692(class_124.field_1061);
                textWidth = this.field_22793.method_27525(votedText);
                ctx.method_51439(this.field_22793, votedText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            } else {
                class_2561 canVoteText = class_2561.method_43470("Du hast noch nicht abgestimmt.").method_27692(class_124.field_1080);
                textWidth = this.field_22793.method_27525(canVoteText);
                ctx.method_51439(this.field_22793, canVoteText, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            }
        } else {
            class_2561 noData1 = class_2561.method_43470("Keine BdT-Daten verfügbar.").method_27692(class_124.field_1061);
            int textWidth = this.field_22793.method_27525(noData1);
            ctx.method_51439(this.field_22793, noData1, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
            infoY += 12;
            
            class_2561 noData2 = class_2561.method_43470("Bitte drücke die rechte Pfeiltaste erneut, um zu laden.").method_27692(class_124.field_1080);
            textWidth = this.field_22793.method_27525(noData2);
            ctx.method_51439(this.field_22793, noData2, x + (width - textWidth) / 2, infoY, 0xFFFFFF, true);
        }
        // Called after the panel and text so the buttons it draws land on top of them rather than
        // being covered.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }
    
    @Override
    public boolean method_25421() {
        // Always reports false for this screen.
        return false;
    }
}
