/*
 * Shows or hides a numeric count badge inside rootView and sizes it for a display scale. setCount
 * looks up the frame, text and image views by id, counts the decimal digits of the count, and uses
 * the digit count together with the scale to pick one row of paddingTable and one entry of
 * widthTable. The scale comes from the constructor as a percentage. Only 75, 100, 150, 200, 300
 * and 400 have table rows; any other value leaves padding and width as they are and only sets the
 * text.
 */
package net.draranix.userwidget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.draranix.R;

public class BadgeView {
    /**
     * Layout that holds the badge views; setCount searches it for them by id on every call.
     */
    private View rootView = null;

    /**
     * Display scale in percent, fixed at construction. It selects the column inside each group of
     * six table rows and multiplies the image width.
     */
    private int scale = 0;

    /**
     * Text padding in pixels as left, top, right, bottom, passed straight to setPadding. Rows come
     * in four groups of six, one group per digit count from 1 to 4. Within a group there is one
     * row per scale, in the order 75, 100, 150, 200, 300, 400.
     */
    private int[][] paddingTable = {
            {9, 4, 0, 0},
            {11, 4, 0, 0},
            {17, 6, 0, 0},
            {24, 8, 0, 0},
            {36, 12, 0, 0},
            {47, 17, 0, 0},
            {8, 4, 0, 0},
            {11, 4, 0, 0},
            {16, 6, 0, 0},
            {24, 8, 0, 0},
            {34, 12, 0, 0},
            {44, 17, 0, 0},
            {8, 4, 0, 0},
            {11, 4, 0, 0},
            {18, 6, 0, 0},
            {24, 8, 0, 0},
            {34, 12, 0, 0},
            {44, 17, 0, 0},
            {8, 4, 0, 0},
            {12, 4, 0, 0},
            {18, 6, 0, 0},
            {24, 8, 0, 0},
            {34, 12, 0, 0},
            {44, 17, 0, 0}
    };

    /**
     * Badge image widths before scaling, indexed like paddingTable. Zero means the image keeps its
     * current layout width, which holds for every one-digit row; two, three and four digits use
     * 35, 42 and 48.
     */
    private int[] widthTable = {
            0,
            0,
            0,
            0,
            0,
            0,
            35,
            35,
            35,
            35,
            35,
            35,
            42,
            42,
            42,
            42,
            42,
            42,
            48,
            48,
            48,
            48,
            48,
            48
    };

    /**
     * percentage should be one of the tabled scales, or setCount will adjust only the text.
     */
    public BadgeView(View view, int percentage) {
        rootView = view;
        scale = percentage;
    }

    /**
     * Shows count in the badge, or hides the frame when count is zero or negative. Hiding uses
     * INVISIBLE, so the badge keeps its space in the layout. If the frame isn't found, nothing
     * changes.
     */
    public void setCount(int count) {
        FrameLayout layout = (FrameLayout)rootView.findViewById(R.id.BadgeFrameLayout);
        TextView textView = (TextView)rootView.findViewById(R.id.BadgeTv);
        ImageView imageView = (ImageView)rootView.findViewById(R.id.BadgeIv);
        if (layout == null) {
            return;
        }
        if (count > 0) {
            // Counts decimal digits by multiplying n by ten until it passes count. For 345, n goes
            // 10, 100, 1000 and digits ends at 3; for 7, one pass gives 1.
            int digits = 0;
            int n = 1;
            for (int i=1; n <= count; i++) {
                n = n * 10;
                digits = i;
            }
            // Counts of five or more digits take the four-digit layout; the text is clamped to 9999
            // below.
            if (digits > 4) {
                digits = 4;
            }
            // Start of the six-row group for this digit count; each scale branch below adds its
            // column offset. For 345 at scale 150: (3 - 1) * 6 = 12, plus 2 gives row 14, padding
            // {18, 6, 0, 0} and width 42.
            int tableIndex = (digits - 1) * 6;
            layout.setVisibility(View.VISIBLE);
            float imageScale = (float) scale / 100;
            if (scale == 75) {
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Adding 0.5 before the cast rounds to the nearest pixel: a two-digit badge at
                    // scale 75 gets 35 * 0.75 + 0.5 = 26.75, so 26.
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            } else if (scale == 100) {
                // Scale 100 is column 1 of the group.
                tableIndex++;
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            } else if (scale == 150) {
                tableIndex += 2;
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // For three digits at scale 150: 42 * 1.5 + 0.5 = 63.5, cast to 63 pixels.
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            } else if (scale == 200) {
                tableIndex += 3;
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            } else if (scale == 300) {
                tableIndex += 4;
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            } else if (scale == 400) {
                tableIndex += 5;
                textView.setPadding(
                        paddingTable[tableIndex][0],
                        paddingTable[tableIndex][1],
                        paddingTable[tableIndex][2],
                        paddingTable[tableIndex][3]
                );
                if (widthTable[tableIndex] > 0  ) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = (int) (widthTable[tableIndex] * imageScale + 0.5f);
                }
            }
            // Text size is reset to 11 in the default scaled-pixel unit on every call, whatever
            // the scale.
            textView.setTextSize(11.0f);
            textView.setText(String.valueOf(count));
            // Counts above 9999 show 9999, which fits the four-digit layout chosen above.
            if (count > 9999) {
                textView.setText(String.valueOf(9999));
            }
        } else {
            layout.setVisibility(View.INVISIBLE);
        }
    }
}
