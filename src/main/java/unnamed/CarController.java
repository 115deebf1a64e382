/*
 * Simulates one car in 16.16 fixed point (65536 is 1.0) and draws it. loadCar must run first,
 * because it sets the track, the tuning values and the sprites that update and draw use. Each
 * update turns the heading from the steering input and gets the move length from calcSpeed. It
 * then moves the car and its along-track distance, pushes it back inside the road edge, and
 * recomputes the signed angle to the track that the next update's steering reads. Speed and edge
 * events queue short effect sprites, which draw layers around the car sprite and drops once they
 * finish. Every instance shares the static camera vectors and physics switch.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CarController {
    private Vec3 prevHeading;
    public Vec3 position;
    private Vec3 heading;
    private Vec3 correction;
    public int lap;
    public int rank;
    /**
     * Track segment the car is in; update passes the old value to track.segmentAt with the new
     * distance and stores the result.
     */
    public int segment;
    public long prevPos;
    /**
     * Along-track distance, advanced each update by forwardStep, the part of the move that lies
     * along the track direction.
     */
    public long distance;
    /**
     * Signed sideways offset from Track.lateralOffsetAt; its sign picks effect 1 or 2 when the car
     * crosses the road edge.
     */
    private long lateralOffset;
    public long speed;
    public long startDistance;
    public int raceTime;
    private Vec3 trackDirection;
    private long turnRate;
    /**
     * Chosen from actionThresholds by the size of spinLevel to pick the car frame; it is positive
     * when spinLevel is negative.
     */
    private long steerTarget;
    private boolean steering;
    private boolean forwardDirection;
    private long spinTarget;
    private Vec3 trackPoint;
    /**
     * Only element 0 is read, as the steering magnitude passed to calcSteerAssist.
     */
    private long[] trackDistances;
    private long maxSpeed;
    private long acceleration;
    /**
     * turnLimit and deltaAngle are radians in 16.16, since calcSteerAssist compares them with
     * angle converted to radians.
     */
    private long turnLimit;
    /**
     * Gain for the turn applied when no steering input is given: turnRate = -angle * reverseAngle.
     */
    private long reverseAngle;
    private long deltaAngle;
    /**
     * 5.0 is both the amount braking removes each update and the speed under which braking stops
     * the car outright.
     */
    private long speedLimit;
    /**
     * Multiplier on maxSpeed for the cap in calcSpeed; 1.0 here, so the cap is maxSpeed itself.
     */
    private long gripScale;
    private long moveStep;
    private long forwardStep;
    /**
     * Signed angle between heading and track direction in 16.16 degrees, refreshed at the end of
     * each update and read by the next one's steering.
     */
    private long angle;
    private Vec3 screenPos;
    public boolean resetRequested;
    private boolean braking;
    /**
     * Signed count of consecutive steering updates: -3 raises it and -4 lowers it. Reversing or
     * releasing quarters it with integer division, so 3 drops straight to 0.
     */
    private int spinLevel;
    private long boundaryWidth;
    /**
     * 2.0 taken from speed on each update in which the car is pushed back from the edge while
     * faster than 5.0.
     */
    private static long speedDrop = 0x20000L;
    /**
     * 0 or 1; while braking it shifts every car frame into the second bank of 11.
     */
    private byte carSide;
    private long lastSpeed;
    /**
     * Consecutive updates in which speed fell; the sixth in a row queues effect 0.
     */
    private byte stuckCount;
    private AnimatedSprite carAction;
    /**
     * One flag per effect animation index 0 to 9 that is playing, so addEffect never queues a
     * second copy of it.
     */
    private boolean[] actionSlots;
    private AnimatedSprite effectTemplate;
    private Vector activeEffects = new Vector();
    /**
     * Effect animation indices drawn before the car sprite so they appear under it; all other
     * effects are drawn after it.
     */
    private final byte[] behindCarIds = new byte[]{1, 2, 8, 9};
    private Track track;
    /**
     * Shared by all cars; while it is false, update keeps moveStep and forwardStep at their
     * previous values and still moves the car by moveStep.
     */
    public static boolean physicsEnabled = false;
    /**
     * Shared camera look direction and position; each update overwrites them, so the car updated
     * last sets the camera.
     */
    public static Vec3 cameraTarget = new Vec3(0, 0, -1);
    public static Vec3 cameraPos = new Vec3();
    private long[] actionThresholds;
    private long[] spinThresholds;

    public CarController()
    { this.correction = new Vec3();
this.forwardStep = 0L;
this.speedLimit = 327680L;
this.gripScale = 0x10000L;
this.moveStep = 0L;
this.angle = 0L;
this.resetRequested = false;
this.speed = 0L;
this.spinLevel = 0;
this.prevHeading = new Vec3();
this.heading = new Vec3(0L, 0L, -65536L);
   this.startDistance = 0L;
this.turnRate = 0L;
this.lateralOffset = 0L;
this.braking = false;
this.turnLimit = 0L;
this.segment = 0;
this.distance = 0L;
this.actionThresholds = new long[5];
this.prevPos = 0L;
this.spinThresholds = new long[5];
this.position = new Vec3();
this.forwardDirection = false;
this.reverseAngle = 0L;
this.trackDistances = null;
this.spinTarget = 0L;
this.steering = false;
this.trackDirection = new Vec3(0L, 0L, -65536L);
this.screenPos = new Vec3();
this.deltaAngle = 0L;

        // Writes the static flag, so creating any car turns physics off for every car.
        this.physicsEnabled = false;
    }

    /**
     * Reads tuning from the car's config file and the colour from colorReader, then builds the
     * effect template and car sprites. update indexes both threshold arrays from 0 to 4 and
     * trackDistances at 0, so the config must supply those entries.
     */
    public final void loadCar(Track track, String fileName, ConfigReader colorReader) {
        this.track = track;
        System.out.println("   :   " + fileName);
        ConfigReader carConfig = new ConfigReader(fileName);
        // Multiplies mv by 10/36, which divides it by 3.6: 360.0 becomes 100.0.
        maxSpeed = (carConfig.readLong("mv") * 0xaL / 36L);
        acceleration = carConfig.readLong("acc");
        carConfig.readLong("wb");
        trackDistances = carConfig.readLongArray("td");
        deltaAngle = carConfig.readLong("deltAngle");
        reverseAngle = carConfig.readLong("revAngle");
        turnLimit = carConfig.readLong("turnLimit");
        actionThresholds = carConfig.readLongArray("action");
        spinThresholds = carConfig.readLongArray("ac");
        System.out.println(actionThresholds);
        cameraTarget = new Vec3(0L, 0L, -1L);
        int carColor = colorReader.readInt("CColor");
        int carName = carConfig.readInt("CarName");
        System.out.println("carColor" + carName);
        effectTemplate = new AnimatedSprite("effect", ImageUtil.RAW_MODE);
        carAction = new AnimatedSprite("CarAction" + carName, (byte) carColor);
        actionSlots = new boolean[10];
        boundaryWidth = (carConfig.readLong("bw"));
    } public final void update(int steerInput, long deltaTime) {

        // Only -2 brakes, so braking and steering never happen in the same update.
        if (steerInput == -2) {
            carSide = (byte) 1;
            braking = true;
        } else {
            carSide = (byte) 0;
            braking = false;
        }

        steering = false;
        turnRate = 0L;
        // -3 and -4 steer in opposite directions; holding one grows spinLevel that way, but first
        // quarters any build-up from the other direction.
        if (steerInput == -3) {
            steering = true;
            forwardDirection = true;
            if (spinLevel < 0) {
                spinLevel /= 4;
            } else {
                spinLevel++;
            }
            spinTarget = trackDistances[0];
            turnRate = calcSteerAssist(spinTarget);
        } else if (steerInput == -4) {
            steering = true;
            forwardDirection = false;
            if (spinLevel > 0) {
                spinLevel /= 4;
            } else {
                spinLevel--;
            }
            spinTarget = -trackDistances[0];
            turnRate = calcSteerAssist(spinTarget);
        }

        // With no steering the turn is proportional to angle and of opposite sign: angle 10
        // degrees with reverseAngle 0.5 gives turnRate -5 degrees.
        if (!steering) {
            spinLevel /= 4;
            turnRate = -angle * reverseAngle >> 16;
        }

        // The heading from before this turn is kept in prevHeading, and calcSpeed scales speed by its
        // dot product with the new heading, so sharp turns cost speed.
        prevHeading.set(heading);
        heading.rotateY(turnRate);

        // A reset request keeps braking until the speed reaches zero.
        if (resetRequested) {
            braking = true;
        }

        if (physicsEnabled) {
            // Braking removes 5.0 before calcSpeed adds this step's acceleration; once speed is
            // under 5.0 the car stops and does not move this update.
            if (braking) {
                speed -= speedLimit;
                moveStep = calcSpeed(deltaTime);
                if (speed < speedLimit) {
                    speed = 0L;
                    moveStep = 0L;
                }
            } else {
                moveStep = calcSpeed(deltaTime);
            }

            // Only the part of the move along the track direction counts toward distance: a
            // heading 60 degrees off the track gives factor 0.5, so half of moveStep is added.
            long factor = heading.x * trackDirection.x + heading.z * trackDirection.z >> 16;
            forwardStep = moveStep * factor >> 16;
        }

        position.x += heading.x * moveStep >> 16;
        position.z += heading.z * moveStep >> 16;
        position.y = 0L;

        cameraPos.set(position);
        // The camera sits 50.0 above the car.
        cameraPos.y += 3276800L;

        // The blend weight is twice deltaTime, capped at 1.0: deltaTime 0.25 moves the camera
        // target halfway to the track direction, and 0.5 or more reaches it.
        long factor = deltaTime << 1;
        if (factor > 65536L) {
            factor = 65536L;
        }

        cameraTarget.x += (trackDirection.x - cameraTarget.x) * factor >> 16;
        cameraTarget.y += (trackDirection.y - cameraTarget.y) * factor >> 16;
        cameraTarget.z += (trackDirection.z - cameraTarget.z) * factor >> 16;
        cameraTarget.normalize();

        // Buckets the size of spinLevel against the integer parts of spinThresholds, largest
        // first. Adding 256 (1/256) puts the result just above the matching action threshold, so
        // with ascending thresholds the frame chain below lands in the same bucket. Example:
        // spinLevel -7 between spinThresholds[2] and [3] gives actionThresholds[2]+256 and then
        // frame 8.
        if (Math.abs(spinLevel) > spinThresholds[4] >> 16) {
            steerTarget = (actionThresholds[4] + 256L);
        } else if (Math.abs(spinLevel) > spinThresholds[3] >> 16) {
            steerTarget = (actionThresholds[3] + 256L);
        } else if (Math.abs(spinLevel) > spinThresholds[2] >> 16) {
            steerTarget = (actionThresholds[2] + 256L);
        } else if (Math.abs(spinLevel) > spinThresholds[1] >> 16) {
            steerTarget = (actionThresholds[1] + 256L);
        } else if (Math.abs(spinLevel) > spinThresholds[0] >> 16) {
            steerTarget = (actionThresholds[0] + 256L);
        } else {
            steerTarget = 0L;
        }

        steerTarget = (spinLevel > 0) ? -steerTarget : steerTarget;

        // Six falling updates in a row, or moving off from zero, queue effect 0; moving off also
        // queues effect 5.
        if (speed < lastSpeed) {
            stuckCount++;
        } else {
            stuckCount = 0;
        }

        if (stuckCount > 5 || (lastSpeed == 0L && speed > 0L)) {
            if (lastSpeed == 0L && speed > 0L) {
                addEffect(5);
            }
            addEffect(0);
            stuckCount = 0;
        }

        lastSpeed = speed;

        // Frame 0 is straight ahead, 6 to 10 are for positive steerTarget and 1 to 5 for negative;
        // braking adds 11 to each.
        if (Math.abs(steerTarget) < actionThresholds[0]) {
            carAction.setAnimation(0 + carSide * 11);
        }

        if (steerTarget > actionThresholds[4]) {
            carAction.setAnimation(10 + carSide * 11);
        } else if (steerTarget > actionThresholds[3]) {
            carAction.setAnimation(9 + carSide * 11);
        } else if (steerTarget > actionThresholds[2]) {
            carAction.setAnimation(8 + carSide * 11);
        } else if (steerTarget > actionThresholds[1]) {
            carAction.setAnimation(7 + carSide * 11);
        } else if (steerTarget >= actionThresholds[0]) {
            carAction.setAnimation(6 + carSide * 11);
        }

        if (steerTarget < -actionThresholds[4]) {
            carAction.setAnimation(5 + carSide * 11);
        } else if (steerTarget < -actionThresholds[3]) {
            carAction.setAnimation(4 + carSide * 11);
        } else if (steerTarget < -actionThresholds[2]) {
            carAction.setAnimation(3 + carSide * 11);
        } else if (steerTarget < -actionThresholds[1]) {
            carAction.setAnimation(2 + carSide * 11);
        } else if (steerTarget <= -actionThresholds[0]) {
            carAction.setAnimation(1 + carSide * 11);
        }

        // trackPoint is taken at the distance from before this update's move, and is the point the
        // car is pulled toward if it crosses the edge.
        trackPoint = track.pointAt(distance, 0, segment);

        // Pushes the offset outward by half the car width, so the test uses the car's outer side.
        long boundaryCheck = lateralOffset;
        if (boundaryCheck > 0L) {
            boundaryCheck += boundaryWidth / 2L;
        } else {
            boundaryCheck -= boundaryWidth / 2L;
        }

        // Half the road plus the shoulder, scaled by 20 before the comparison with the offset.
        long roadHalfWidth = (track.roadWidth / 2L + track.shoulderWidth) * 20L;

        // The car moves toward trackPoint by exactly the overshoot: half width 100 and a check
        // value of 103 pull it 3 toward trackPoint.
        if (Math.abs(boundaryCheck) > roadHalfWidth) {
            long overshoot = Math.abs(boundaryCheck) - roadHalfWidth;
            long dx = position.x - trackPoint.x;
            long dz = position.z - trackPoint.z;
            correction = new Vec3(dx, 0L, dz);
            correction.setLength(overshoot);
            position.subtract(correction);

            if (speed > 327680L) {
                speed -= speedDrop;
            }

            if (lateralOffset < 0L) {
                addEffect(1);
            } else {
                addEffect(2);
            }
        }

        // segment must be updated from the new distance first, because lateralOffset and
        // trackDirection both read it.
        prevPos = distance;
        distance += forwardStep;
        segment = track.segmentAt(distance, segment);

        lateralOffset = track.lateralOffsetAt(position.x, position.z, segment);
        trackDirection.set(track.directionAt(segment));
        trackDirection.normalize();

        // The sign of crossTerm gives the side of the track direction the heading points to, and
        // acos gives the unsigned angle.
        long crossTerm = heading.x * trackDirection.z - heading.z * trackDirection.x >> 16;
        long dotProduct = heading.dot(trackDirection);
        long trackAngle = FixedMath.acos(dotProduct);
        long signedAngle = (crossTerm >= 0L) ? trackAngle : -trackAngle;
        // This converts radians to degrees, for example pi/2 gives 90
        // degrees in 16.16. The cross product sign gives the side.
        angle = (signedAngle * 180L << 16) / FixedMath.PI;
        return;
    }

    /**
     * Projects the car position once and draws the car and every effect at that screen point.
     * Effects in behindCarIds are drawn first and the rest after the car. Each effect that reports
     * finished after drawing frees its slot flag and leaves the list.
     */
    public final void draw(Graphics g, Landscape landscape) {

        screenPos.set(position);
        landscape.transform.transform(screenPos);
        int originX = landscape.projectX(screenPos);
        int originY = landscape.projectY(screenPos);

        for (int i = 0; i < activeEffects.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) activeEffects.elementAt(i);
            boolean shouldSkip = true;
            for (int j = 0; j < behindCarIds.length; j++) {
                if (behindCarIds[j] == effect.animIndex) {
                    shouldSkip = false;
                    break;
                }
            }
            if (shouldSkip) {
                continue;
            }
            effect.draw(g, originX, originY);
            if (effect.finished) {
                actionSlots[effect.animIndex] = false;
                activeEffects.removeElement(effect);
            }
        }

        carAction.draw(g, originX, originY);

        for (int i = 0; i < activeEffects.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) activeEffects.elementAt(i);
            boolean shouldRender = false;
            for (int j = 0; j < behindCarIds.length; j++) {
                if (behindCarIds[j] == effect.animIndex) {
                    shouldRender = true;
                    break;
                }
            }
            if (shouldRender) {
                continue;
            }
            effect.draw(g, originX, originY);
            if (effect.finished) {
                actionSlots[effect.animIndex] = false;
                activeEffects.removeElement(effect);
            }
        }
    }

    /**
     * Queues a copy of the effect template playing the given animation unless that slot is already
     * active; draw clears the flag when the copy finishes. slot must be below 10, the length of
     * actionSlots.
     */
    private void addEffect(int slot) {
        if (!actionSlots[slot]) {
            AnimatedSprite effect = new AnimatedSprite(effectTemplate);
            effect.setAnimation(slot);
            activeEffects.addElement(effect);
            actionSlots[effect.animIndex] = true;
        }
    }

    /**
     * Returns the heading change in 16.16 degrees for a steering press of signed size spinInput.
     * When angle and spinInput share a sign, or either is zero, it turns by deltaAngle in the
     * input's direction. If the angle in radians plus deltaAngle exceeds turnLimit, it instead
     * returns turnLimit minus the angle, signed like angle. When the signs differ, it returns
     * -angle scaled by the input's size.
     */
    private long calcSteerAssist(long spinInput) {
        long threshold;
        long limited;
        long result = 0L;
        if (angle * spinInput >= 0L) {
            // Converts angle from degrees to radians for comparison with deltaAngle and turnLimit;
            // 180 degrees becomes FixedMath.PI.
            threshold = angle * FixedMath.PI / 180L >> 16;
            if (Math.abs(threshold + deltaAngle) > turnLimit) {
                limited = turnLimit - Math.abs(threshold);
                if (angle > 0L) {
                    result = (limited * 180L << 16) / FixedMath.PI;
                } else {
                    result = (-limited * 180L << 16) / FixedMath.PI;
                }
            } else {
                limited = (-deltaAngle * 180L << 16) / FixedMath.PI;
                if (spinInput > 0L) {
                    result = -limited;
                } else {
                    result = limited;
                }
            }
        } else if (angle * spinInput < 0L) {
            // For example angle 20 degrees and an input of size 0.5 give -10 degrees.
            result = -angle * Math.abs(spinInput) >> 16;
        }
        return result;
    }

    /**
     * Advances speed for one step and returns the distance covered, treating a negative speed as
     * zero. Speed grows by 6 * acceleration * deltaTime and is capped at four fifths of gripScale
     * * maxSpeed. It is then scaled by the cosine between the old and new heading, and loses a
     * further 2.0 when steering above 20.0.
     */
    private long calcSpeed(long deltaTime) {
        long result = 0L;
        long factor = 6L;
        long speedCopy = (this.speed < 0L) ? 0L : this.speed;
        long acceleratedSpeed = speedCopy + (deltaTime * this.acceleration * factor >> 16);
        long newSpeed;
        long cap = gripScale * maxSpeed >> 16;
        if (acceleratedSpeed > (cap << 2) / 5L) {
            newSpeed = (cap << 2) / 5L;
        } else {
            newSpeed = acceleratedSpeed;
        }
        long dotProduct = heading.x * prevHeading.x + heading.z * prevHeading.z >> 16;
        newSpeed = newSpeed * dotProduct >> 16;
        if (spinLevel != 0 && this.speed > crashSpeed) {
            newSpeed -= crashPenalty;
        }
        this.speed = newSpeed;
        // Distance uses the mean of old and new speed, then is scaled by 17.5 (20 * 7/8): speeds
        // 10.0 and 12.0 over deltaTime 0.5 give 5.5, then 96.25.
        result = ((speedCopy + newSpeed) * deltaTime >> 16) / 2L;
        result = result * 20L * 7L / 8L;
        return result;
    }

    /**
     * 2.0 and 20.0 in 16.16.
     */
    private static int crashPenalty = 2 << 16;
    private static int crashSpeed = 20 << 16;
}
