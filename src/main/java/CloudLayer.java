/**
 * Draws a spinning cloud quad that follows the shared turret. Each update turns it about y and
 * moves it by a step whose x part is its gap to the turret's x, with an extra correction when the
 * sway passes ±12. It then grows the quad, and every 29th update puts it back at the turret's x
 * and z at height 6.12 before rendering.
 */
public final class CloudLayer {
    private static int frameCount = 0;
    private Model3D cloudNode = new TexturedQuad(10);
    private float scale = 0.01F;

    public CloudLayer() {
        this.cloudNode.setPosition(GameScreen2.turret.getPositionComponent(0), 6.12F, GameScreen2.turret.getPositionComponent(2));
    }

    final void update() {
        this.cloudNode.rotate(10.0F, 0.0F, 0.1F, 0.0F);
        this.cloudNode.addPosition(GameScreen2.turret.getPositionComponent(0) - this.cloudNode.getPositionComponent(0) - 0.01F, 0.01F, 0.02F);
        if (GameScreen2.sway > 12) {
            this.cloudNode.addPosition(GameScreen2.turret.getPositionComponent(0) - this.cloudNode.getPositionComponent(0) - 0.05F, 0.0F, 0.0F);
        } else if (GameScreen2.sway < -12) {
            this.cloudNode.addPosition(GameScreen2.turret.getPositionComponent(0) - this.cloudNode.getPositionComponent(0) + 0.05F, 0.0F, 0.0F);
        }

        this.cloudNode.addScale(this.scale, this.scale, this.scale);
        ++frameCount;
        // frameCount is static, so every instance shares one 29-update cycle; after the first
        // reset the growth step doubles from 0.01 to 0.02 and stays there.
        if (frameCount >= 29) {
            frameCount = 0;
            this.scale = 0.02F;
            this.cloudNode.setPosition(GameScreen2.turret.getPositionComponent(0), 6.12F, GameScreen2.turret.getPositionComponent(2));
            this.cloudNode.scale(this.scale, this.scale, this.scale);
        }

        this.cloudNode.render();
    }
}
