/*
 * A custom Android View that draws a compass overlay in one of three modes: a dial with a
 * rotatable knob and needle, a scrolling horizontal tape, or a central bearing readout with
 * optional pitch and roll boxes. Callers push bearing, pitch and roll through the setters into
 * target fields, and onDraw copies them into display fields before it picks a drawing routine by
 * viewMode. updateGeometry derives every size, stroke, colour and path from the view size and
 * PreferenceStore choices, so setLayoutBounds or setSize must run before drawing gives usable
 * dimensions. In dial mode, drags inside the dial turn the knob, which is persisted and reported
 * to the orientation listener; other touches go to a scale gesture detector that only exists once
 * setListener has run.
 */
package com.pellevex.bearingcompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OverlayView extends View {

	private PreferenceStore		prefs;
	private Paint				centerTextPaint;
	private Paint				rightTextPaint;
	private Paint				fillPaint;
	private Paint				tickTextPaint;
	private Paint				tickPaint;
	private Paint				needleRedPaint;
	private Paint				needleTailPaint;
	private Paint				dialTextPaint;
	private Paint				knobLabelPaint;
	private Paint				ringPaint;
	private Paint				infoPaint;
	private boolean				hasExtras;
	private Path				ringPath;
	private Path				needlePath;
	private Path				textPath;
	/**
	 * Maps tick values to compass-point abbreviations, with degree keys (multiples of 45) and mil
	 * keys (multiples of 800) in one map. Key 0 serves both units as "N". The tape looks labels up
	 * here only at major ticks.
	 */
	private Map headingLabels;
	private float				indicatorRadius;
    private float               scaleStroke;
	private float				pointerLength;
	private float				tapeCenterY;
	private float				readoutCenterX;
	private float				translateY;
	private float				translateX;
	private float				centerY;
	private float				centerX;
	private float				labelTextSize;
	private float				innerRadius;
	private float				minorTickHalf;
	private float				dialRadius;
	private float				textSize;
	private float               needleStroke;
    private float               primaryStroke;
	private float				tapeHalfHeight;
	private float				bezelInset;
	/**
	 * The target fields are written by the setters, and the display fields are what gets drawn;
	 * onDraw copies targets to displays, and needsRedraw compares the two.
	 */
	private float				targetRoll;
	private float				displayRoll;
	private float				displayPitch;
	private float				targetPitch;
	private float               displayBearing;
	private float				extrasHeight;
	private float				extrasWidth;

    // Tick mark lines
    private float               tickStroke;

	/**
	 * Knob rotation in degrees, kept in [0, 360) by the drag code, restored from and saved to
	 * PreferenceStore.knobAngleKey.
	 */
	private float				knobAngle;
	/**
	 * Span in degrees shown across the full tape width, defaulting to 50 when no preference is
	 * stored.
	 */
	private float				visibleRange;
	private float				touchX;
	private float				touchY;
	// 0 = degrees, 1 = mils, 2 = degrees and minutes
	private int					angleUnit;
	/**
	 * False after ACTION_DOWN, so the first move only records a position; later moves rotate the
	 * knob relative to touchX and touchY.
	 */
	private boolean				touchDown;
    private float               targetBearing;
	private boolean				showSideLabels;
	private boolean				horizontalMode;
	/**
	 * Chooses where unconsumed dial-mode touches go: the scale detector when true, the default
	 * View handling when false.
	 */
	private boolean				gestureFallback;
	private Context				context;
	// 0 = dial, 1 = tape, 2 = readout
	private int					viewMode;
	// View size in pixels.
	private int					viewWidth;
	private int					viewHeight;
	// Accelerometer and magnetometer accuracy.
	private int					accelAccuracy;
	private int					magAccuracy;
	/**
	 * Created by setListener; until then it is null.
	 */
	ScaleGestureDetector		gestureDetector;
	float						gestureScale			= 1.0f;
	float						gestureMaxScale			= 2.0f;
	private StaticLayout		extrasLayout;
	ZoomListener				listener;
	private OrientationListener bearingListener;
	private final float			defaultMargin			= 5.0f;
	/**
	 * 6400 mils per revolution divided by 360 degrees.
	 */
	private final float			milsPerDegree			= 17.777779f;
	private final float			defaultGap				= 5.0f;
    private final float         defaultOffset           = 5.0f;

	/**
	 * Basic constructor for initializing only context and PreferenceStore
	 * @param context
	 */
	public OverlayView(Context context) {
		super(context);
		init(context);
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Starts with zero orientation, the stored knob angle and visible range, and fresh paints and
	 * paths. setHMode(true) selects dial mode and runs updateGeometry while the size is still
	 * zero, so real sizes only appear after setLayoutBounds.
	 */
	private void init(Context context) {
		this.context = context;
		displayBearing = 0f;
		targetBearing = 0f;
		displayPitch = 0f;
		targetPitch = 0f;
		targetRoll = 0f;
		displayRoll = 0f;
		prefs = new PreferenceStore(context);
		knobAngle = prefs.getFloat(
				PreferenceStore.knobAngleKey,
				0f);
		headingLabels = new HashMap();
		headingLabels.put(0, "N");
		headingLabels.put(45, "NE");
		headingLabels.put(90, "E");
		headingLabels.put(135, "SE");
		headingLabels.put(180, "S");
		headingLabels.put(225, "SW");
		headingLabels.put(270, "W");
		headingLabels.put(315, "NW");
		headingLabels.put(-315, "NE");
		headingLabels.put(-270, "E");
		headingLabels.put(-225, "SE");
		headingLabels.put(-180, "S");
		headingLabels.put(-135, "SW");
		headingLabels.put(-90, "W");
		headingLabels.put(-45, "NW");
		headingLabels.put(800, "NE");
		headingLabels.put(1600, "E");
		headingLabels.put(2400, "SE");
		headingLabels.put(3200, "S");
		headingLabels.put(4000, "SW");
		headingLabels.put(4800, "W");
		headingLabels.put(5600, "NW");
		headingLabels.put(-5600, "NE");
		headingLabels.put(-4800, "E");
		headingLabels.put(-4000, "SE");
		headingLabels.put(-3200, "S");
		headingLabels.put(-2400, "SW");
		headingLabels.put(-1600, "W");
		headingLabels.put(-800, "NW");
		centerTextPaint = new Paint();
		centerTextPaint.setAntiAlias(true);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		rightTextPaint = new Paint();
		rightTextPaint.setAntiAlias(true);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		tickTextPaint = new Paint();
		tickTextPaint.setAntiAlias(true);
		tickTextPaint.setTextAlign(Paint.Align.CENTER);
		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		needleRedPaint = new Paint();
		needleRedPaint.setColor(Color.RED);
		needleRedPaint.setAntiAlias(true);
		needleTailPaint = new Paint();
		needleTailPaint.setAntiAlias(true);
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dialTextPaint = new Paint();
		dialTextPaint.setAntiAlias(true);
		dialTextPaint.setTextAlign(Paint.Align.CENTER);
		knobLabelPaint = new Paint();
		knobLabelPaint.setAntiAlias(true);
		knobLabelPaint.setTextAlign(Paint.Align.CENTER);
		infoPaint = new Paint();
		infoPaint.setAntiAlias(true);
		infoPaint.setTextAlign(Paint.Align.LEFT);
		hasExtras = false;
		ringPath = new Path();
		needlePath = new Path();
		textPath = new Path();
		setHMode(true);
		visibleRange = prefs.getFloat(
				PreferenceStore.hfovKey,
				50.0f);
	}

	/**
	 * Format a decimal degree value as degrees and minutes for display.
	 */
	private String formatDegreesMinutes(float degrees) {
		// The sign is printed separately because the whole-degree part loses it near zero. For
		// example, -0.5 gives signDeg 0 and minutes 30, which prints as "-0°30'". -12.5 gives
		// "-12°30'". Minutes are truncated, so 10.999 shows 10°59'.
		int signDeg = (int) degrees;
		int m = Math.abs((int) (((degrees - signDeg) * 60))); // minutes field
		return String.format(Locale.US, "%s%d°%02d'",
				(degrees < 0) ? "-" : "", //add negative indicator
				(int) Math.abs(degrees), // take measurement to whole degrees
				m);
	}

	/**
	 * Draw the bearing readout with its crosshair and optional pitch and roll boxes.
	 */
	private void drawReadout(Canvas canvas) {
		// viewWidth is an int, so this divides as integers first; a width of 1000 gives a margin
		// of 20 px.
		float frag = viewWidth / 50;
		String bearingStr = "";
		String pitchStr = "";
		String rollStr = "";
		float scaleFactor;
		// min and max lengths to draw text
		float centerTextLen;
		float rightTextNeg;
		float readoutBoxLeft;
		float leftPitchBox;
		float rightPitchBox;

		canvas.save();
		canvas.translate(translateX, translateY);
		// pitch/bearing displayed in deg
		if (angleUnit == 0) {
			// The cast binds before %, so -10.7 becomes (int)349.3 % 360 = 349. Adding 360 keeps
			// bearings down to -360 non-negative.
			bearingStr = String.format(Locale.US, "%d",
					(int) (360 + displayBearing) % 360);
			// Box widths come from the widest possible string, not the current one, so the boxes
			// keep a steady size as the value changes.
			centerTextLen = centerTextPaint.measureText("360");
			rightTextNeg = rightTextPaint.measureText("-90");
			scaleFactor = 1.0f;
		} else if(angleUnit == 2) {
			centerTextLen = centerTextPaint.measureText("360°59'");
			rightTextNeg = rightTextPaint.measureText("-90°59'");
			bearingStr = formatDegreesMinutes((360 + displayBearing) % 360);
			scaleFactor = 1.0f;
		} else {
			bearingStr = String.format(Locale.US, "%d",
					(int) (6400 + displayBearing * milsPerDegree) % 6400);
			centerTextLen = centerTextPaint.measureText("6400");
			rightTextNeg = rightTextPaint.measureText("-1600");
			scaleFactor = milsPerDegree;
		}
		// center readout box
		readoutBoxLeft = readoutCenterX - Math.max(centerTextLen / 2.0f, indicatorRadius)
				- frag;
		canvas.drawRect(readoutBoxLeft,
				tapeCenterY - indicatorRadius - textSize - frag,
				readoutCenterX + Math.max(centerTextLen / 2.0f, indicatorRadius)
						+ frag,
				tapeCenterY - indicatorRadius, fillPaint);
		canvas.drawCircle(readoutCenterX, tapeCenterY, indicatorRadius, fillPaint);
		if (showSideLabels) {
			// pitch, right of the indicator
			if (angleUnit == 2) {
				pitchStr = formatDegreesMinutes(-displayPitch);
			} else {
				// Pitch is shown negated. scaleFactor turns degrees into mils in mil mode, and the
				// int cast truncates toward zero.
				pitchStr = String.format(Locale.US, "%d", (int) (-displayPitch * (scaleFactor)));
			}
			leftPitchBox = readoutCenterX + indicatorRadius;
			rightPitchBox = readoutCenterX + indicatorRadius + Math.max(rightTextNeg, 2*indicatorRadius) + frag;
			canvas.drawRect(leftPitchBox, tapeCenterY - (textSize + frag) / 2,
					rightPitchBox, tapeCenterY + (textSize) / 2,
					fillPaint);
			// rightTextPaint is right-aligned, so this x is the right edge of the text, placed one
			// margin plus the widest value to the right of the circle.
			canvas.drawText(pitchStr,
					readoutCenterX + indicatorRadius + frag + rightTextNeg,
					tapeCenterY + textSize / 2 - frag, rightTextPaint);
			// roll, left of the indicator
			if (angleUnit == 2) {
				rollStr = formatDegreesMinutes(displayRoll);
			} else {
				rollStr = String.format(Locale.US, "%d", (int) (displayRoll * (scaleFactor)));
			}
			leftPitchBox = readoutCenterX  - Math.max(rightTextNeg,2 * indicatorRadius)
					- frag - indicatorRadius;
			rightPitchBox = readoutCenterX - indicatorRadius;
			canvas.drawRect(
					leftPitchBox,
					tapeCenterY - (textSize + frag) / 2,
					rightPitchBox,
					tapeCenterY + (textSize) / 2, fillPaint);
			// The roll text ends one margin to the left of the circle, inside the left-hand box.
			canvas.drawText(rollStr, readoutCenterX - frag - indicatorRadius,
					tapeCenterY + textSize / 2 - frag,
					rightTextPaint);
		}
		canvas.drawText(bearingStr, readoutCenterX, tapeCenterY - indicatorRadius - frag,
				centerTextPaint);
		// Each of the four crosshair arms runs from the circle edge in to pointerLength from the
		// centre, which leaves a small gap at the middle.
		canvas.drawLine(readoutCenterX, tapeCenterY - indicatorRadius, readoutCenterX,
				tapeCenterY - pointerLength, centerTextPaint);
		canvas.drawLine(readoutCenterX, tapeCenterY + pointerLength, readoutCenterX,
				tapeCenterY + indicatorRadius, centerTextPaint);
		canvas.drawLine(readoutCenterX - indicatorRadius, tapeCenterY, readoutCenterX
				- pointerLength, tapeCenterY, centerTextPaint);
		canvas.drawLine(readoutCenterX + pointerLength, tapeCenterY, readoutCenterX
				+ indicatorRadius, tapeCenterY, centerTextPaint);
		canvas.restore();
	}

	// Draw tape VIEW
	private void drawTape(Canvas canvas) {

		// Mil defaults: a tick every 20, a major tick every 100 and a number every 200.
		int milsPerRev = 6400;
		int labelStep = 200;
		int tickStep = 20;
		int labelTick = 100;
		int frag = 5;

		float tapeRange = visibleRange * milsPerDegree;
		float tapeOut = displayBearing * milsPerDegree;

		// Both degree formats use the degree scale: a tick every 1, a major tick every 5 and a
		// number every 10. The tape never shows minutes.
		if (angleUnit == 0 || angleUnit == 2) {
			tapeRange = visibleRange;
			tapeOut = displayBearing;
			tickStep = 1;
			labelTick = 5;
			milsPerRev = 360;
			labelStep = 10;
		}

		// Sets the ratio of fov to pixels
		float pixPerMil = viewWidth / tapeRange;
		canvas.save();
		canvas.translate(translateX, translateY);
		// fill the tape background
		canvas.drawRect(
			0,
			tapeCenterY - tapeHalfHeight - textSize - 10,
			viewWidth,
			tapeCenterY + tapeHalfHeight + textSize + 10,
			fillPaint
		);
		// main tape line through the center
		canvas.drawLine(0, tapeCenterY, viewWidth, tapeCenterY, tickTextPaint);
		// first tick is drawn to the right of first visible tick on tape
		int firstTick = ((int) Math.floor(tapeOut - tapeRange / 2) + milsPerRev)
				% milsPerRev / tickStep * tickStep;
		// Moves the tape origin left by the fraction between the first tick and the true left
		// edge. Continuing the example, (345 - 345.4) * 20 = -8 px, so tick 0 of the loop lands at
		// its exact position.
		canvas.translate(
			(firstTick
				- ((milsPerRev + (tapeOut - tapeRange / 2)) % milsPerRev)) * pixPerMil,
			0
		);

		// The loop runs one extra tickStep past the range so the partly visible tick at the right
		// edge is drawn too.
		for (int tickOut = 0; tickOut <= tickStep + tapeRange; tickOut += tickStep) {
	
			// firstTick + tickOut can pass milsPerRev, and the modulo tests still work because 360
			// and 6400 are multiples of the label intervals. From 345, tickOut 15 reaches 360: it
			// is a major tick, the lookup of 0 gives "N", and the number shown is 0.
			if ((firstTick + tickOut) % labelTick == 0) {
				String heading = (String) headingLabels.get((firstTick + tickOut) % milsPerRev);
				if(heading != null) {
					// label the compass point
					canvas.drawText(
						heading,
						tickOut * pixPerMil,
						tapeCenterY + tapeHalfHeight + textSize,
						tickTextPaint
					);
				}
				// Major tick is drawn at the appropriate interval on the tape
				canvas.drawLine(
					tickOut * pixPerMil,
					tapeCenterY - tapeHalfHeight + frag,
					tickOut * pixPerMil,
					tapeCenterY + tapeHalfHeight - frag,
					tickTextPaint
				);
				if ((firstTick + tickOut) % labelStep == 0) {
					// label the numeric value at every labelStep
					canvas.drawText(
						String.format(
							Locale.US,
							"%d",
							((milsPerRev + firstTick + tickOut) % milsPerRev)
						),
						tickOut * pixPerMil,
						tapeCenterY - tapeHalfHeight - frag,
						tickTextPaint
					);
				}
			} else {
				// draw small tick marks for a minor tick
				canvas.drawLine(
					tickOut * pixPerMil,
					tapeCenterY - minorTickHalf,
					tickOut * pixPerMil,
					tapeCenterY + minorTickHalf,
					tickPaint
				);

			}
		}

		canvas.restore();
	}

	/**
	 * Draw the horizontal dial view with the rotatable knob and the compass needle.
	 */
	private void drawDial(Canvas canvas) {

		// Integer division of viewHeight. These give the size of the two diagonal lines that meet
		// at the left edge on the centre line.
		float ticks = viewHeight / 10;
		float ticks2 = viewHeight / 16;
		int milsPerRev = 6400;
		int degPerRev = 360;
		int labelStep = 400;
		int tickStep = 80;

		// Fills the whole canvas with the fill colour before the translation is applied.
		canvas.drawPaint(fillPaint);
		canvas.save();
		canvas.translate(translateX, translateY);
		canvas.drawLine(
			0,
			centerY,
			centerX - dialRadius - 10 - labelTextSize,
			centerY,
			tickPaint
		);
		canvas.drawLine(0, centerY, ticks, centerY - ticks2, tickPaint);
		canvas.drawLine(0, centerY, ticks, centerY + ticks2, tickPaint);
		// Full-width lines at half the bezel inset from the top and bottom edges.
		canvas.drawLine(0, bezelInset / 2, viewWidth, bezelInset / 2, tickPaint);
		canvas.drawLine(0, viewHeight - bezelInset / 2, viewWidth, viewHeight - bezelInset / 2,
				tickPaint);
		canvas.drawLine(
			0,
			viewHeight / 4,
			centerX - dialRadius - defaultOffset,
			viewHeight / 4,
			tickPaint
		);
		canvas.drawLine(
			0,
			viewHeight * 3 / 4,
			centerX - dialRadius - defaultOffset,
			viewHeight * 3 / 4,
			tickPaint
		);
		canvas.drawPath(ringPath, ringPaint);
		canvas.save();
		// With r = innerRadius - defaultOffset, sqrt(35)/6·r is the half-chord of a circle of
		// radius r at height r/6, and sqrt(5)/3·r is the half-chord at height 2r/3. The lines at
		// ±mid therefore reach the circle on the right, the lines at ±largeGap span the whole
		// chord, and the two lines from (-r, 0) form a point on the left.
		float angleFactor = (float) Math.sqrt(35) / 6 * (innerRadius - defaultOffset);
		float mid = (innerRadius - defaultOffset) / 6 ;
		float midAngFactor = (float) Math.sqrt(5) / 3 * (innerRadius - defaultOffset);
		float largeGap = 2* (innerRadius-defaultOffset)/3;
		// Everything drawn until the restore after the tick loop turns with the knob about the
		// dial centre.
		canvas.rotate(knobAngle, centerX, centerY);
		canvas.drawLine(
				centerX - midAngFactor,
				centerY - mid,
				centerX + angleFactor,
				centerY - mid,
				tickPaint
		);
		canvas.drawLine(
				centerX - midAngFactor,
				centerY - largeGap,
				centerX + midAngFactor,
				centerY - largeGap,
				tickPaint
		);
		canvas.drawLine(
				centerX - midAngFactor,
				centerY + mid,
				centerX + angleFactor,
				centerY + mid,
				tickPaint
		);
		canvas.drawLine(
				centerX - midAngFactor,
				centerY + largeGap,
				centerX + midAngFactor,
				centerY + largeGap,
				tickPaint
		);
		canvas.drawLine(
				centerX - innerRadius + defaultOffset,
				centerY,
				centerX - midAngFactor,
				centerY - mid,
				tickPaint
		);
		canvas.drawLine(
				centerX - innerRadius + defaultOffset,
				centerY,
				centerX - midAngFactor,
				centerY + mid,
				tickPaint
		);
		// Tick marks and labels around the ring
		String[] labels;
		// Degree units use a tick every 5, a label every 30 and 12 labels. Mils keep the defaults
		// of a tick every 80, a label every 400 and 16 labels. tickOut / labelStep indexes the
		// labels, so each array needs exactly milsPerRev / labelStep entries.
		if (angleUnit == 0 || angleUnit == 2) {
			tickStep = 5;
			labelStep = 30;
			milsPerRev = 360;
			labels = new String[] { "N", "30", "60", "E", "120", "150", "S", "210", "240", "W",
					"300", "330" };
			dialTextPaint.setTextSize((dialRadius - innerRadius) * 2f / 3f);
		} else {
			labels = new String[] { "N", "400", "800", "1200",
					"E", "2000", "2400", "2800",
					"S", "3600", "4000", "4400",
					"W", "5200", "5600", "6000" };
		}

        for (int tickOut = 0; tickOut < milsPerRev; tickOut += tickStep) {
			
            if (tickOut % labelStep == 0) {
                // Cardinal points, at multiples of a quarter turn, always use two thirds of the
                // ring width. Only the intermediate mil labels shrink to one half, because they
                // are longer numbers.
                if (tickOut % (milsPerRev / 4) == 0) {
                    dialTextPaint.setTextSize((dialRadius - innerRadius) * 2f / 3f);
                } else if (angleUnit == 1) {                             
                    dialTextPaint.setTextSize((dialRadius - innerRadius) * 1f / 2f);
                } else {
                    dialTextPaint.setTextSize((dialRadius - innerRadius) * 2f / 3f);
                }

                // label every labelStep interval
                canvas.drawTextOnPath(labels[tickOut / labelStep], textPath, 0, -5, dialTextPaint);

                // This stroke applies to the tick line drawn next, so labelled ticks use the
                // thicker scaleStroke and the others use tickStroke.
                dialTextPaint.setStrokeWidth(scaleStroke);
            } else {
                // minor ticks use the thinner stroke
                dialTextPaint.setStrokeWidth(tickStroke);
            }

            // Each tick sits at the left of the ring and reaches a third of the way from the outer
            // radius toward the inner one. The rotation that follows carries it around the dial.
            canvas.drawLine(
                centerX - dialRadius,
                centerY,
                centerX - dialRadius + (dialRadius - innerRadius) / 3,
                centerY,
                dialTextPaint);

            // Rotate by one increment
            canvas.rotate((float) tickStep / milsPerRev * degPerRev, centerX, centerY);
        }

		canvas.restore();
		// Knob angle value drawn on the left side of the dial
		String s;
		// Shows the reading opposite to the knob rotation. A knob angle of 30 gives (int)330 % 360
		// = 330, and in mils 6400 - 533.3 gives 5866.
		if (angleUnit == 0 || angleUnit == 2) {
			s = String.format(Locale.US, "%d",
				(int) (milsPerRev - knobAngle) % milsPerRev);
		} else {
			s = String.format(
				Locale.US,
				"%d", ((int) (milsPerRev - knobAngle * milsPerDegree) % milsPerRev)
			);
		}
		canvas.save();
		// Rotates about the text anchor so the knob value reads vertically, just left of the dial.
		canvas.rotate(-90, centerX - dialRadius - 10, centerY);
		canvas.drawText(s, centerX - dialRadius - 10, centerY, knobLabelPaint);
		canvas.restore();

		canvas.save();
		// The needle path points along -x from the dial centre. It is turned by -displayBearing,
		// and then a further 180 degrees draws the tail with the second paint.
		canvas.translate(centerX, centerY);

		canvas.rotate(-displayBearing, 0, 0);

		canvas.drawPath(needlePath, needleRedPaint);

		canvas.rotate(180, 0, 0);
		canvas.drawPath(
			needlePath,
			needleTailPaint
		);
		canvas.restore();
		// Pairs with the save made before the translation at the top of the method.
		canvas.restore();
	}

	void updateGeometry() {

		// Integer division, then a floor of 1: a width of 900 gives 3 px, and 250 gives 0, so 1 px
		// is used.
		primaryStroke = viewWidth / 300 > 1 ? viewWidth / 300 : 1f;
		scaleStroke = viewWidth / 200 > 1 ? viewWidth / 200 : 1f;
		tickStroke = viewWidth / 300 > 1 ? viewWidth / 300 : 1f;
		needleStroke = viewWidth / 100 > 1 ? viewWidth / 100 : 1f;
		bezelInset = viewHeight / 16;
		// The width / 200 value is used only when it is above 2, so a width of 500 gives 2, which
		// falls back to 1.
		pointerLength = viewWidth / 200 > 2 ? viewWidth / 200 : 1f;
		// The tape mode reads the style with the large-ruler default and the readout mode with the
		// large-viewfinder default. Any value other than the large one gives the small sizes. Dial
		// mode uses neither branch.
		switch (viewMode) {
		case 1:
			String compassStyle = prefs.getString(
				PreferenceStore.compassStyleKey,
				PreferenceStore.largeRulerKey
			);
			if (compassStyle.equals(PreferenceStore.largeRulerKey)) {
				textSize = viewWidth / 15;
				tapeHalfHeight = viewHeight * 3 / 16;
				minorTickHalf = (tapeHalfHeight - defaultMargin) / 2;
			} else {
				textSize = viewWidth / 25;
				tapeHalfHeight = viewHeight / 8;
				minorTickHalf = (tapeHalfHeight - defaultMargin) / 2;
			}
			break;
		case 2:
			String indicatorStyle = prefs.getString(
				PreferenceStore.compassStyleKey,
				PreferenceStore.largeViewFinderKey
			);
			if (indicatorStyle.equals(PreferenceStore.largeViewFinderKey)) {
				indicatorRadius = viewHeight / 4;
				textSize = viewWidth / 8;
			} else {
				indicatorRadius = viewHeight / 8; 
				textSize = viewWidth / 10;
			}
			break;
		}
		
		// The dial fills 7/8 of the height, and the inner radius is 19/24 of that radius. A height
		// of 480 gives a dial radius of 210 and an inner radius of 166.25, with a gap of
		// viewHeight / 16 to the right edge.
		dialRadius = viewHeight * 7 / 16 ;
		innerRadius = dialRadius * 19 / 24;
		centerX = viewWidth - dialRadius - (viewHeight / 16);
		centerY = viewHeight / 2;
		readoutCenterX = viewWidth / 2 ;
		tapeCenterY = viewHeight / 2;
        labelTextSize     = viewWidth / 15;

		// ARGB colour ints: 0x40 alpha is about 25% opacity and 0x80 about 50%.
		int lightColor = 0x40000000;
		int lightFillColor = 0x40ffffff;
		int lightTextColor = Color.WHITE;
		int darkTextColor = Color.BLACK;
		int darkColor = 0x80ffffff;
		int darkFillColor = 0x80000000;
		int centerTextColor;
		int fillColor;
		int ringColor;
		int dialTextColor;

		// Colors for tape, readout and dial views
		String shade = prefs.getString(
			PreferenceStore.overlayStyleKey,
			PreferenceStore.lightValue
		);

		// Any stored shade that matches none of the three values falls through to the last branch.
		if (shade.equals(PreferenceStore.lightValue)) {
			ringColor = lightColor;
			fillColor = lightFillColor;
			centerTextColor = darkTextColor;
			dialTextColor = lightTextColor;
		} else if (shade.equals(PreferenceStore.mediumDarkValue)) {
			ringColor = lightFillColor;
			fillColor = lightColor;
			centerTextColor = lightTextColor;
			dialTextColor = darkTextColor;
		} else if (shade.equals(PreferenceStore.mediumLightValue)) {
			ringColor = darkFillColor;
			fillColor = darkColor;
			centerTextColor = darkTextColor;
			dialTextColor = lightTextColor;
		} else {
			ringColor = darkColor;
			fillColor = darkFillColor;
			centerTextColor = lightTextColor;
			dialTextColor = darkTextColor;
		}

		showSideLabels = prefs.getBoolean(
				PreferenceStore.displayPitchKey, false);

		centerTextPaint.setColor(centerTextColor);
        centerTextPaint.setStrokeWidth(primaryStroke);
        centerTextPaint.setTextSize(textSize);
        rightTextPaint.setColor(centerTextColor);
		rightTextPaint.setStrokeWidth(primaryStroke);
		// Degree-and-minute strings are longer, so the side labels shrink to 85% of the text size.
		if (prefs.getString(
				PreferenceStore.bearingUnitKey, PreferenceStore.degValue)
				.equals(PreferenceStore.degMinValue)) {
			rightTextPaint.setTextSize(textSize*.85f);
		} else {
			rightTextPaint.setTextSize(textSize);
		}
		tickTextPaint.setStrokeWidth(scaleStroke);
		tickTextPaint.setColor(centerTextColor);
		tickTextPaint.setTextSize(textSize);
		tickPaint.setColor(centerTextColor);
        tickPaint.setStrokeWidth(tickStroke);
        needleRedPaint.setStrokeWidth(needleStroke);
        needleTailPaint.setStrokeWidth(needleStroke);
		fillPaint.setColor(fillColor);
		dialTextPaint.setTextSize((dialRadius - innerRadius) * 2f/3f);
		dialTextPaint.setColor(dialTextColor);
		dialTextPaint.setStrokeWidth(tickStroke);
		knobLabelPaint.setTextSize(labelTextSize);
		knobLabelPaint.setColor(centerTextColor);
		infoPaint.setTextSize(viewWidth / 35);
		infoPaint.setColor(centerTextColor);
		infoPaint.setStrokeWidth(tickStroke);

		// This sets up the ring path
		ringPath.reset();
		// Outer and inner circles with opposite directions and EVEN_ODD filling leave the centre
		// as a hole, so only the ring between them is filled.
		ringPath.addCircle(centerX, centerY, dialRadius, Path.Direction.CW);
		ringPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CCW);
		ringPath.setFillType(Path.FillType.EVEN_ODD);
		ringPaint.setStrokeWidth(scaleStroke);
		ringPaint.setColor(ringColor);
		// needle end
		needlePath.reset();
		// A thin triangle with its tip near the inner radius on -x and its base on the y axis,
		// innerRadius / 5 wide.
		needlePath.moveTo(-innerRadius + defaultMargin, 0);
		needlePath.lineTo(0, innerRadius / 10);
		needlePath.lineTo(0, -innerRadius / 10);
		needlePath.lineTo(-innerRadius + defaultMargin, 0);
		needlePath.close();
		// set text path
		textPath.reset();
		textPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);
		// The angle unit is reloaded from preferences on every geometry rebuild.
		updateAngleUnit();
	}

	public void setVisibleRange(float visibleRange) {
		this.visibleRange = visibleRange;
	}

	void setSensorAccuracy(int accelAccuracy, int magAccuracy) {
		this.accelAccuracy = accelAccuracy;
		this.magAccuracy = magAccuracy;
	}

	/**
	 * The translation is applied by the tape, readout and dial drawing routines; drawExtras does
	 * not use it.
	 */
	void setLayoutBounds(
			int width, int height, int translateX, int translateY) {
		viewWidth = width;
		viewHeight = height;
		this.translateX = translateX;
		this.translateY = translateY;
		updateGeometry();
	}

	/**
	 * Draws a background at (5, 5), sized by setDisplayExtras, with the text offset to (10, 10).
	 * It needs extrasLayout, so onDraw only calls it once hasExtras is true.
	 */
	void drawExtras(Canvas canvas) {
		canvas.drawRect(
				defaultGap,
				defaultGap,
				defaultGap+ extrasWidth,
				defaultGap + extrasHeight,
				fillPaint);
		canvas.save();
		canvas.translate(10, 10);
		extrasLayout.draw(canvas);
		canvas.restore();
	}

	public void setBearingListener(OrientationListener oListener) {
		bearingListener = oListener;
	}

	public void setListener(ZoomListener listener) {
		this.listener = listener;
		// The detector is built only here, so this call is needed before a non-dial touch or a
		// fallback touch.
		gestureDetector = new ScaleGestureDetector(context,
				new OverlayScaleListener(this));
	}

	/**
	 * When set, touches outside the dial knob are passed to the gesture detector.
	 */
	void setGestureFallback(boolean g) {
		gestureFallback = g;
	}

	/**
	 * Any unit value that is neither degrees nor degrees-and-minutes selects mils.
	 */
	void updateAngleUnit() {
		if (prefs.getString(
				PreferenceStore.bearingUnitKey, PreferenceStore.degValue)
				.equals(PreferenceStore.degValue)) {
			angleUnit = 0;
		} else if (prefs.getString(
				PreferenceStore.bearingUnitKey, PreferenceStore.degValue)
				.equals(PreferenceStore.degMinValue)) {
				angleUnit = 2;
		} else {
			angleUnit = 1;
		}
	}

	void setSize(int width, int height) {
		setLayoutBounds(width, height, 0, 0);
	}

	public void removeBearingListener(OrientationListener orientationListener) {
		if (bearingListener == orientationListener) {
			bearingListener = null;
		}
	}

	boolean needsRedraw() {
		// The tolerance is 0.5 for plain degrees and 0.05 for the other units, applied the same
		// way to bearing, pitch and roll.
		float redrawThreshold = (angleUnit == 0) ? 0.5f : 0.05f;
		return (
			(Math.abs(targetBearing - displayBearing) > redrawThreshold) ||
				(Math.abs(targetPitch - displayPitch) > redrawThreshold) ||
				(Math.abs(targetRoll - displayRoll) > redrawThreshold)
		);
	}

	/**
	 * The new view reads preferences itself. angleUnit is assigned after setHMode because that
	 * call reloads the unit from preferences. Size, translation, listeners and extras are not
	 * copied, so the caller must set the size.
	 */
	OverlayView copy() {
		OverlayView out = new OverlayView(context);
		out.setPitch(displayPitch);
		out.setRoll(displayRoll);
		out.setBearing(displayBearing);
		out.setSensorAccuracy(accelAccuracy, magAccuracy);
		out.setHMode(horizontalMode);
		out.setKnobAngle(knobAngle);
		out.angleUnit = angleUnit;
		out.setVisibleRange(visibleRange);
		return out;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Display values jump straight to the targets, so needsRedraw returns false after each
		// draw until a setter moves a value past the tolerance.
		displayBearing = targetBearing;
		displayPitch = targetPitch;
		displayRoll = targetRoll;
		switch (viewMode) {
		case 0:
			drawDial(canvas);
			break;
		case 1:
			drawTape(canvas);
			if (hasExtras) {
				drawExtras(canvas);
			}
			break;
		case 2:
			drawReadout(canvas);
			if (hasExtras) {
				drawExtras(canvas);
			}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean processed = false;

		if (viewMode == 0) {
			int idx = event.getActionIndex();

			switch (event.getActionMasked()) {
			// A down inside the dial radius is consumed. A down outside it leaves processed false,
			// so it goes to the fallback handler. The squared distance is compared to avoid a
			// square root.
			case MotionEvent.ACTION_DOWN:
				/**
				 * The first pointer down on the screen
				 */
				touchDown = false;
				/**
				 * only handle the knob event if the position starts within the knob radius.
				 * if not in the knob radius fall through to gestureDetector
				 */
				float downX = event.getX(idx);
				float downY = event.getY(idx);
				if (((downX - centerX)*(downX - centerX))+((downY - centerY) * (downY -centerY)) > dialRadius * dialRadius) {
					processed = false;
				} else {
					processed = true;
				}
				break;
			// The first move after a down only records the position. A move whose current point is
			// outside the dial breaks out before recording, so the next move inside is measured
			// from the last point inside.
			case MotionEvent.ACTION_MOVE:
				/**
				 * Rotate the knob once a previous move position has been recorded
				 */

				float moveX = event.getX(idx);
				float moveY = event.getY(idx);
				/**
				 * Only allow drag events within the knob radius
				 */
				if (touchDown) {
					float deltaX = moveX - touchX;
					float deltaY = moveY - touchY;
					float radius = (float) Math.sqrt((moveX - centerX)*(moveX - centerX)+ (moveY - centerY)*(moveY - centerY));
					// if the move is in the wrong region then do nothing and fall through
					if (radius > dialRadius) {
						break;
					}
					float dragLength = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					// This cross product of the radius vector and the drag decides the direction.
					// The drag length divided by the radius is the angle in radians, turned into
					// degrees: a 10 px drag at radius 100 gives 0.1 rad, about 5.73 degrees.
					// Adding 360 before % keeps decreasing angles non-negative.
					float dragCross = deltaY * (moveX - centerX) - deltaX * (moveY - centerY);
					if (dragLength > 0) {
						if (dragCross > 0) {
							knobAngle = ((knobAngle + 360) + 360 * (dragLength / radius) / (2 * (float) Math.PI)) % 360;
						} else {
							knobAngle = ((knobAngle + 360) - 360 * (dragLength / radius) / (2 * (float) Math.PI)) % 360;
						}
					}
					// Every processed move stores the knob angle and reports it together with the
					// dial centre.
					prefs.putFloat(PreferenceStore.knobAngleKey, knobAngle);
					if (bearingListener != null) {
						bearingListener.onOrientationChanged(knobAngle, centerX, centerY);
					}
				}
				touchX = moveX;
				touchY = moveY;
				touchDown = true;
				processed = true;
				break;
			}
			if (processed) {
				invalidate();
			} else {
				// UP, CANCEL and any unrecognised action leave processed false, so they reach this
				// fallback too.
				processed = gestureFallback ? gestureDetector.onTouchEvent(event)
						: super.onTouchEvent(event);
			}
		} else {
			// Tape and readout modes send every event to the scale detector.
			processed = gestureDetector.onTouchEvent(event);
		}
		return processed;
	}

	void setBearing(float n) {
		this.targetBearing = n;
	}

	void setDisplayExtras(String content) {

		float extrasLayoutWidth = 0;

		hasExtras = true;
		// The Integer.MAX_VALUE width means lines break only at newlines. The TextPaint is copied
		// from infoPaint now, so later paint changes do not reach this layout.
		extrasLayout = new StaticLayout(
				content,
				new TextPaint(infoPaint),
				Integer.MAX_VALUE, // text does not get line breaks
				Layout.Alignment.ALIGN_NORMAL,
				1.0f, // line spacing multipler
				0f, // line spacing additional
				false // include padding above and below text
				);
		// The box width is the widest line, and the height is the layout height plus 5 px.
		for (int i = 0; i < extrasLayout.getLineCount(); ++i) {
			if (extrasLayout.getLineWidth(i) > extrasLayoutWidth) {
				extrasLayoutWidth = extrasLayout.getLineWidth(i);
			}
		}
		extrasWidth = extrasLayoutWidth;
		extrasHeight = extrasLayout.getHeight() + 5;
	}

	void setGestureMaxScale(float s) {
		gestureMaxScale = s;
	}

	/**
	 * A horizontal device shows the dial. Otherwise either viewfinder style selects the readout,
	 * and any other style selects the tape. Geometry is rebuilt because sizes depend on the mode.
	 */
	void setHMode(boolean mode) {
		horizontalMode = mode;
		if (horizontalMode) {
			viewMode = 0;
		} else {
			String storedStyle = prefs.getString(
					PreferenceStore.compassStyleKey,
					PreferenceStore.largeViewFinderKey);
			if (storedStyle.equals(PreferenceStore.smallViewFinderKey) ||
					storedStyle.equals(PreferenceStore.largeViewFinderKey)) {
				viewMode = 2;
			} else {
				viewMode = 1;
			}
		}
		updateGeometry();
	}

	/**
	 * Unlike a drag, this does not save the angle to preferences or notify the listener.
	 */
	void setKnobAngle(float a) {
		knobAngle = a;
	}

	void setPitch(float n) {
		this.targetPitch = n;
	}

	void setRoll(float n) {
		this.targetRoll = n;
	}
	
}
