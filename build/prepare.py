"""Run by Maven before compiling (see pom.xml).

Unpacks the AARs that Maven copied into target/aar-files: each classes.jar goes on the class path
(target/classes; the test libraries' to target/test-classes), and aapt compiles the
app's and the AARs' resources into one resource package, target/resources.ap_, writing R for the
app's five packages and for every AAR that has resources. Last it tells Robolectric where these are.
"""
import io, os, re, subprocess, sys, zipfile

base, target, framework_res = sys.argv[1:4]
aar_files = os.path.join(target, 'aar-files')
aars = os.path.join(target, 'aars')
TEST_ONLY = ('androidx.test.monitor', 'androidx.tracing.tracing', 'androidx.test.espresso.espresso-idling-resource')

packages = ['com.dranevex.callhistorymanager', 'com.dranevex.callloganalytics',
            'com.dranevex.calllogs', 'com.dranevex.contactsandcalllogs']
res_dirs = []
for file_name in sorted(os.listdir(aar_files)):
    name = file_name[:-len('.aar')]
    out = os.path.join(aars, name)
    with zipfile.ZipFile(os.path.join(aar_files, file_name)) as aar:
        aar.extractall(out)
    classes = os.path.join(out, 'classes.jar')
    if os.path.isfile(classes):
        with zipfile.ZipFile(classes) as jar:
            members = [m for m in jar.namelist() if not m.startswith('META-INF/')]
            jar.extractall(os.path.join(target, 'test-classes' if name in TEST_ONLY else 'classes'), members)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', r_dir,
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    command += ['-S', res]
command += ['-A', os.path.join(base, 'src/main/assets'), '-I', framework_res,
            '--extra-packages', ':'.join(packages), '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with io.open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
    f.write('android_custom_package=com.dranevex.callmanage\n')
