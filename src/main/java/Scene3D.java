import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

// The 3D world of the menus and the race, built in code.
final class Scene3D {

    static final int maxOffset = 10;
    static final float maxBrightness = 1.0f;
    // Camera travel per view offset, and the camera height
    static final float viewStep = 8.0f;
    static final float cameraHeight = 20.0f;
    static final int skyColor = 0x4070B0;

    static final World world = new World();
    static final Background background = new Background();
    static final Camera menuCamera = new Camera();
    // The select screens' camera, and the race camera behind the player
    static final Camera carCamera = new Camera();
    // One per car model
    static final Group[] carNodes = new Group[10];
    // The turntables of the track screens, one per track
    static final Group[] carTransforms = new Group[6];
    // 0..5 the race tracks, 6..10 the stands of the select screens
    static final Group[] trackNodes = new Group[11];
    static final Group skyNode = new Group();
    static final Group crowdNode = new Group();
    // 0 tracks, 1 cars, 2 sky, 3 crowd, 4 turntables; 5 and 6 the menu's scenery
    static final Group[] sceneNodes = {new Group(), new Group(), skyNode, crowdNode, new Group(), new Group(), new Group()};

    static {
        world.setBackground(background);
        world.addChild(menuCamera);
        world.addChild(carCamera);
        for (int i = 0; i < sceneNodes.length; i++) {
            world.addChild(sceneNodes[i]);
        }
        for (int i = 0; i < trackNodes.length; i++) {
            trackNodes[i] = new Group();
            sceneNodes[0].addChild(trackNodes[i]);
        }
        for (int i = 0; i < carNodes.length; i++) {
            carNodes[i] = new Group();
            sceneNodes[1].addChild(carNodes[i]);
        }
        for (int i = 0; i < carTransforms.length; i++) {
            carTransforms[i] = new Group();
            sceneNodes[4].addChild(carTransforms[i]);
        }
        world.setActiveCamera(menuCamera);
        setBrightness(maxBrightness);
    }

    // Moves the active camera by the offset
    static final void setView(int offset) {
        world.getActiveCamera().setTranslation(offset * viewStep, 0.0f, cameraHeight);
    }

    // Shows the car on the stand
    static final void setCarFocus(int car) {
        for (int i = 0; i < carNodes.length; i++) {
            carNodes[i].setRenderingEnable(i == car);
        }
        carNodes[car].setTranslation(0.0f, 0.0f, 0.0f);
    }

    // Turns the crowd towards the car
    static final void setCrowdFocus(int car) {
        crowdNode.setOrientation(car * 36.0f, 0.0f, 0.0f, 1.0f);
    }

    // -1 = the select screens, 0 = the menu; the tracks and cars groups stay for their own nodes
    static final void setMode(int mode) {
        for (int i = 0; i < sceneNodes.length; i++) {
            sceneNodes[i].setRenderingEnable(i < 2 || (mode == -1 ? i < 5 : i >= 5));
        }
        setBrightness(maxBrightness);
    }

    // 2 = the race view: the course's track, the racing cars and the sky, the race camera, faded out
    static final void prepare(int view) {
        for (int i = 0; i < sceneNodes.length; i++) {
            sceneNodes[i].setRenderingEnable(i < 3);
        }
        for (int i = 0; i < trackNodes.length; i++) {
            trackNodes[i].setRenderingEnable(i == Game.course.level);
        }
        for (int i = 0; i < carNodes.length; i++) {
            carNodes[i].setRenderingEnable(false);
        }
        for (int i = 0; i < Game.cars.length; i++) {
            carNodes[Game.cars[i].carId].setRenderingEnable(true);
        }
        world.setActiveCamera(carCamera);
        setBrightness(0.0f);
    }

    // 0..maxBrightness: the sky's colour fades with it
    static final void setBrightness(float brightness) {
        int color = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            color |= ((int) (((skyColor >> shift) & 0xFF) * brightness / maxBrightness)) << shift;
        }
        background.setColor(0xFF000000 | color);
    }

    static final void render(Graphics g) {
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        g3d.render(world);
        g3d.releaseTarget();
    }
}
